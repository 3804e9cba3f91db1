/*
 * Drives a small notice panel, inflated into the given parent, that walks the user through picking
 * an image and uploading it. currentEvent holds the panel state. onUploadEvent decides whether a
 * new event changes that state, then sets the title, message and buttons and shows or hides the
 * panel. The button handlers read currentEvent: the confirm button opens the image picker, and the
 * cancel button stops a running upload through the listener. An UPLOADING state arms a 30-second
 * timeout, and counted successes are checked against uploadLimit before the picker opens again.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.plugin.export.interfaces.IViewImageService;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.ui.dialog.DialogFactory;
import image.upload.BaseImageUploader;
import image.upload.EventCallback;
import image.upload.ImageUploader;
import gaming.touch.ActivityUtils;
import gaming.ui.CancelClickListener;
import gaming.ui.ToggleClickListener;
import app.log.Logger2;
import app.core.network.NetworkMonitor2;
import app.core.ServiceLocator;
import app.mini.MiniResourceManager;

import common.util.DensityUtil;
import app.log.Logger2;
import app.core.ServiceLocator;

/**
 * 屏幕截图，拍照等
 */
public class UploadHandler {

    /**
     * Resolved from the parent view and may be null; openImagePicker checks for null and a
     * finishing activity before it shows a dialog or the picker.
     */
    public final Activity activity;

    public final View layout;

    public final TextView titleView;

    public final TextView messageView;

    public final Button cancelButton;

    public final Button sureButton;

    /**
     * Last event accepted by onUploadEvent, null until the first one. The click handlers and the
     * duplicate filter in onUploadEvent both depend on it.
     */
    public UploadEvent currentEvent;

    /**
     * Cast to BaseImageUploader for cancelUpload and sendEvent, and to ImageUploader for the
     * timeout hook.
     */
    public EventCallback listener;

    /**
     * Passing a parent to inflate attaches the layout and returns the parent, so the lookups below
     * search the whole parent.
     */
    public UploadHandler(ViewGroup parent, EventCallback l, final int uploadImageCountLimit) {
        this.listener = l;
        this.uploadLimit = uploadImageCountLimit;
        activity = ActivityUtils.getActivity(parent);
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.gaming_view_notify_upload, parent);
        layout = root.findViewById(R.id.gaming_view_upload_layout);
        titleView = root.findViewById(R.id.gaming_view_upload_title);
        messageView = root.findViewById(R.id.gaming_view_upload_message);
        cancelButton = root.findViewById(R.id.gaming_view_upload_cancel);
        sureButton = root.findViewById(R.id.gaming_view_upload_sure);

        // Tapping the panel body dismisses it only after a success; every other state needs a
        // button.
        ExtFunctionsKt.setOnClickFastListener(layout, v -> {
            if (currentEvent != null) {
                if (currentEvent.status == UploadStatus.SUCCESS) {
                    hideLayout();
                }
            }
        });

        // Stops the upload only while UPLOADING. The event's own cancel listener runs next, and
        // the panel hides even when no event is current.
        ExtFunctionsKt.setOnClickFastListener(cancelButton, v -> {
            if (currentEvent != null) {
                if (currentEvent.status == UploadStatus.UPLOADING && l != null) {
                    ((BaseImageUploader) l).cancelUpload();
                }
                if (currentEvent.cancelListener != null) {
                    currentEvent.cancelListener.onClick(v);
                }
            }
            hideLayout();
        });

        // Runs the built-in action for the status first, then the event's sure listener, then
        // hides the panel.
        ExtFunctionsKt.setOnClickFastListener(sureButton, v -> {
            if (currentEvent != null) {
                switch (currentEvent.status) {
                    case OPEN:
                        openImagePicker();
                        break;
                    case FAIL:
                        // A failure sent with showReUpload false, such as the upload-limit
                        // failure, makes this button only close the panel.
                        if (currentEvent.showReUpload) {
                            openImagePicker();
                        }
                        break;
                    default:
                        break;
                }
                if (currentEvent.sureListener != null) {
                    currentEvent.sureListener.onClick(v);
                }
            }
            hideLayout();
        });
    }

    /**
     * Incremented once per accepted SUCCESS; a SUCCESS following a SUCCESS is dropped in
     * onUploadEvent, so it is not counted twice. A limit of zero or below disables the check in
     * openImagePicker.
     */
    public int uploadCount = 0;
    public final int uploadLimit;

    /**
     * 展示状态
     */
    public enum UploadStatus {
        OPEN, // 弹框
        UPLOADING, // 上传中
        SUCCESS, // 上传成功
        FAIL, // 上传失败
        CANCEL // 取消
    }

    // 弹框操作类型
    public enum OpenType {
        CAMERA_SCAN, // 相机扫描
        CAMERA_UPLOAD, // 相机拍照上传
        ALBUM_UPLOAD, // 上传截图
    }

    /**
     * 上传事件描述
     */
    public static class UploadEvent {

        public UploadStatus status;

        public OpenType openType;

        public String message;

        public String url;

        /**
         * Run by showLayout each time the panel is shown while this event is current.
         */
        public Runnable showCallback;

        public View.OnClickListener sureListener;

        public View.OnClickListener cancelListener;

        public boolean showReUpload = true; // 失败的时候, 是否展示重新上传按钮

        /**
         * Leaves showReUpload at its field default of true.
         */
        public UploadEvent(UploadStatus status) {
            this.status = status;
        }

        public UploadEvent(UploadStatus status, String message) {
            this.status = status;
            this.message = message;
            this.showReUpload = true;
        }

        public UploadEvent(UploadStatus status, String message, boolean showReUpload) {
            this.status = status;
            this.message = message;
            this.showReUpload = showReUpload;
        }

        @Override
        public String toString() {
            return "UploadEvent{" +
                    "status=" + status +
                    ", openType=" + openType +
                    ", message='" + message + '\'' +
                    ", url='" + url + '\'' +
                    ", showReUpload=" + showReUpload +
                    '}';
        }
    }

    /**
     * 启动图片选择器
     */
    public final void openImagePicker() {
        // With limit 3 and count 3 the picker is refused. With a listener, the failure is posted
        // as an event rather than sent directly, so it arrives after the calling click handler has
        // already hidden the panel; without a listener, a toast is shown instead.
        if (uploadLimit > 0 && uploadCount >= uploadLimit) {
            if (listener != null) {
                CGApp.INSTANCE.getHandler().post(() -> ((BaseImageUploader) listener).sendEvent(new UploadEvent(UploadStatus.FAIL, ExtFunctionsKt.getStringRes(R.string.gaming_upload_limited_need_restart_game), false)));
            } else {
                DensityUtil.showToast(R.string.gaming_upload_limited_need_restart_game);
            }
            return;
        }

        // 申请存储权限
        ServiceLocator.INSTANCE.get(MiniResourceManager.class).loadResource("android.permission.READ_EXTERNAL_STORAGE", request -> {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            DialogFactory.create(activity, R.string.common_permission_storage_title, R.string.common_permission_storage_request_tip,
                    new ToggleClickListener(request), new CancelClickListener(request)).show();
        }, result -> {
            if (!result.isGranted()) {
                DensityUtil.showToast(R.string.common_read_image_no_permission);
                return;
            }
            // Checked again because the activity may have finished while the permission flow was
            // pending.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            try {
                // The picker is asked to skip its preview and to limit images to 5 MB.
                Intent extra = new Intent()
                        .putExtra("GO_TO_PREVIEW", false)
                        .putExtra("IMAGE_LIMIT_SIZE_MB", 5);
                ServiceLocator.INSTANCE.getPlugin("image", IViewImageService.class).pickImage(activity, extra, 10001);
            } catch (Exception e) {
                Logger2.error("UploadHandler", e);
            }
        }, activity);
    }

    /**
     * 展示布局
     */
    public final void showLayout() {
        layout.setVisibility(View.VISIBLE);
        if (currentEvent != null && currentEvent.showCallback != null) {
            currentEvent.showCallback.run();
        }
    }

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Posted when UPLOADING is accepted, and removed whenever a later event is accepted, so it
     * fires only if nothing replaces UPLOADING within 30 seconds.
     */
    public final Runnable timeoutTask = () -> {
        if (listener != null) {
            ((ImageUploader) listener).onUploadTimeout();
        }
    };

    /**
     * 隐藏布局
     */
    public final void hideLayout() {
        layout.setVisibility(View.GONE);
    }

    /**
     * 文本
     */
    public final void setTextOrHide(TextView view, CharSequence charSequence) {
        // Null or empty text hides the view. Buttons are passed here too, which is how a state
        // drops one of its buttons.
        if (TextUtils.isEmpty(charSequence)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(charSequence);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 处理上传事件
     */
    public void onUploadEvent(UploadEvent event) {
        Logger2.info("UploadHandler", "upload status:" + event.toString());
        final boolean needUpdate;
        if (currentEvent != null) {
            // OPEN during an upload only re-shows the panel; the UPLOADING state and its pending
            // timeout stay in place.
            if (currentEvent.status == UploadStatus.UPLOADING && event.status == UploadStatus.OPEN) {
                // 上传中又收到打开事件，只重新展示布局
                showLayout();
                needUpdate = false;
            } else if (currentEvent.status == UploadStatus.SUCCESS && event.status == UploadStatus.SUCCESS) {
                // A repeated SUCCESS is ignored, so uploadCount grows once per success.
                needUpdate = false;
            } else if ((currentEvent.status == UploadStatus.FAIL || currentEvent.status == UploadStatus.CANCEL) && (
                    event.status == UploadStatus.FAIL || event.status == UploadStatus.CANCEL)) {
                // Any FAIL or CANCEL after a FAIL or CANCEL is ignored; for example, CANCEL after
                // FAIL leaves the failure panel showing.
                needUpdate = false;
            } else {
                needUpdate = true;
            }
        } else {
            needUpdate = true;
        }

        if (!needUpdate) {
            return;
        }

        // 填充错误信息
        if (event.status == UploadStatus.FAIL && TextUtils.isEmpty(event.message)) {
            // Only an empty failure message is filled, chosen by current connectivity, and the
            // event object itself is changed.
            if (NetworkMonitor2.INSTANCE.isConnected()) {
                event.message = "网络错误，请重新上传";
            } else {
                event.message = "网络断开，请检查网络";
            }
        }

        // The old state's timeout is removed before the panel is rebuilt, so a fresh UPLOADING
        // restarts the full 30 seconds.
        currentEvent = event;
        mainHandler.removeCallbacks(timeoutTask);

        // Set first for every status; the OPEN branch overwrites it with fixed text for each open
        // type.
        messageView.setText(event.message);
        switch (event.status) {
            case OPEN:
                setTextOrHide(titleView, null);
                switch (event.openType) {
                    case CAMERA_SCAN:
                        messageView.setText("请上传二维码截图完成扫码");
                        setTextOrHide(sureButton, "好的");
                        setTextOrHide(cancelButton, "取消");
                        break;
                    case CAMERA_UPLOAD:
                        messageView.setText("暂不支持摄像头扫描，请上传二维码截图，通过图片识别二维码加好友。");
                        setTextOrHide(sureButton, "上传截图");
                        setTextOrHide(cancelButton, "稍后上传");
                        break;
                    case ALBUM_UPLOAD:
                        messageView.setText("正在打开相册识别二维码，如未上传截图，请先上传。");
                        setTextOrHide(sureButton, "上传图片");
                        setTextOrHide(cancelButton, "已上传过");
                        break;
                }
                // After showing the panel, the code clicks the sure button at once. That opens the
                // picker and then hides the panel, so an OPEN panel is visible only briefly.
                showLayout();
                // 尝试调起服务
                sureButton.performClick();
                break;
            case UPLOADING:
                setTextOrHide(titleView, "上传中...");
                setTextOrHide(sureButton, null);
                setTextOrHide(cancelButton, "取消上传");
                // 30 * 1000 = 30000 ms before timeoutTask calls the uploader's timeout hook.
                mainHandler.postDelayed(timeoutTask, 30 * 1000);
                showLayout();
                break;
            case SUCCESS:
                setTextOrHide(titleView, "上传成功");
                setTextOrHide(sureButton, "确定");
                setTextOrHide(cancelButton, null);
                showLayout();
                uploadCount++;
                break;
            case FAIL:
                setTextOrHide(titleView, "上传失败");
                if (event.showReUpload) {
                    setTextOrHide(sureButton, "重新上传");
                    setTextOrHide(cancelButton, "确定");
                } else {
                    setTextOrHide(sureButton, "确定");
                    setTextOrHide(cancelButton, null);
                }
                showLayout();
                break;
            case CANCEL:
                // Hides the panel without touching its text, which stays as the previous state
                // left it.
                hideLayout();
                break;
            default:
                break;
        }
    }
}
