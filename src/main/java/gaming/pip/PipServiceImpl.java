/*
 * Handles the game screen's picture-in-picture mode as a MiniScreenController. The static helpers
 * find the view's BaseActivity and hand off to its back-press handler. isViewVisible then checks
 * device support and the app-ops permission, and either enters the mode with an aspect ratio taken
 * from the given size, the game view or the orientation, or shows a dialog that leads to the
 * system settings. On each mode change onScreenChanged switches the renderer and hides or restores
 * the game view's other children, unless pipEnabled is false, in which case it finishes the
 * activity; pipEntered, set on entry, gates enterFullscreen and exitFullscreen.
 */
package gaming.pip;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Rational;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.gaming.R;

import app.EnhanceSdk;
import app.base.activity.BaseActivity;
import app.dialog.CommonDialogConfig;
import app.event.EventBusHolder;
import app.log.Logger2;
import app.mini.MiniScreenController;
import app.base.activity.GameFragment;
import app.ui.dialog.MessageDialog;
import gaming.touch.ActivityUtils;
import gaming.ui.InputStateEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import common.ui.ToastUtils;

import org.webrtcncg.SurfaceViewRenderer;

public class PipServiceImpl implements MiniScreenController {
    /**
     * Set through setFullscreen; while false, onScreenChanged finishes the activity on any mode
     * change instead of adjusting the game view.
     */
    public boolean pipEnabled = false;
    /**
     * Set by enterPictureInPicture just before the platform call, even when that call then returns
     * false; nothing in this class clears it.
     */
    public boolean pipEntered = false;

    /**
     * Returns false when the view has no enclosing BaseActivity or that activity has no back-press
     * handler; otherwise returns the handler's isViewVisible, which in this class is the attempt
     * to enter picture-in-picture.
     */
    public static boolean enterPip(View view, Point size) {
        MiniScreenController handler = null;
        Activity activity = ActivityUtils.findActivity(view);
        if (activity instanceof BaseActivity) {
            handler = ((BaseActivity)activity).getBackPressHandler();
        }
        return handler != null && handler.isViewVisible(view, size);
    }

    /**
     * Same lookup as enterPip, but asks the handler's isFullscreen, which in this class reports
     * whether the device declares picture-in-picture support.
     */
    public static boolean isViewPipSupported(View view) {
        MiniScreenController handler = null;
        Activity activity = ActivityUtils.findActivity(view);
        if (activity instanceof BaseActivity) {
            handler = ((BaseActivity)activity).getBackPressHandler();
        }
        return handler != null && handler.isFullscreen();
    }

    /**
     * Tries the per-app picture-in-picture settings page first. If starting it throws, for example
     * because no activity handles that action, it logs and falls back to the general settings
     * screen; a toast appears only if that also throws. FLAG_ACTIVITY_NEW_TASK lets each intent
     * start outside the caller's task.
     */
    public final void openPipSettings(final Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            Intent intent = new Intent("android.settings.PICTURE_IN_PICTURE_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
            return;
        } catch (Throwable e) {
            Logger2.logThrowable(e);
        }
        try {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            return;
        } catch (Throwable e1) {
            ToastUtils.showToast(R.string.common_go_setting);
            Logger2.logThrowable(e1);
        }
    }

    /**
     * Expects a non-null activity. Below API 24 the result is always false. On 24 and 25 a present
     * AppOpsManager is enough, because no op is checked. From 26 the picture-in-picture op must be
     * MODE_ALLOWED for this uid and package, read with unsafeCheckOpNoThrow from API 29 and
     * checkOpNoThrow before that.
     */
    public final boolean isPipPermissionGranted(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        AppOpsManager appOpsManager = (AppOpsManager)activity.getSystemService(Context.APP_OPS_SERVICE);
        if (appOpsManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return appOpsManager.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, android.os.Process.myUid(),
                    activity.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        } else {
            return appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, android.os.Process.myUid(),
                    activity.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        }
    }

    /**
     * Finds the game fragment's root_view and, if its first child is the renderer, flags it for
     * picture-in-picture before switching modes, then picks the aspect ratio.
     */
    public final boolean enterPictureInPicture(Activity activity, Point size) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        ViewGroup viewGroup = null;
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity hostActivity = (AppCompatActivity)activity;
            Fragment gamingFragment = hostActivity.getSupportFragmentManager().findFragmentById(R.id.base_fragment_layout_id);
            if (gamingFragment instanceof GameFragment) {
                View fragmentView = gamingFragment.getView();
                if (fragmentView != null) {
                    viewGroup = fragmentView.findViewById(R.id.root_view);
                }
            }
        }
        if (viewGroup != null && viewGroup.getChildAt(0) instanceof SurfaceViewRenderer) {
            SurfaceViewRenderer surfaceViewRenderer = (SurfaceViewRenderer)viewGroup.getChildAt(0);
            surfaceViewRenderer.setPictureInPicture(true);
        }
        int width = 16;
        int height = 9;
        // A size with both sides non-zero wins. Otherwise orientation gives 9:16 or 16:9, and a
        // measured root view with non-zero sides replaces that; for example, a portrait screen
        // whose root view measures 1080x2340 yields Rational(1080, 2340).
        if (size == null || size.x == 0 || size.y == 0) {
            boolean portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            width = portrait ? 9 : 16;
            height = portrait ? 16 : 9;
            if (viewGroup != null && viewGroup.getWidth() != 0 && viewGroup.getHeight() != 0) {
                width = viewGroup.getWidth();
                height = viewGroup.getHeight();
            }
        } else {
            width = size.x;
            height = size.y;
        }
        pipEntered = true;
        // From API 26 the ratio goes through PictureInPictureParams and the platform's boolean is
        // returned. On 24 and 25 the call takes no ratio, and true is returned whatever happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return activity.enterPictureInPictureMode(
                    new PictureInPictureParams.Builder().setAspectRatio(new Rational(width, height)).build());
        } else {
            activity.enterPictureInPictureMode();
            return true;
        }
    }

    @Override
    public boolean isFullscreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                return CGApp.getAppContext().getPackageManager().
                        hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean isViewVisible(View view, Point size) {
        Activity activity = ActivityUtils.findActivity(view);
        if (activity != null && isFullscreen()) {
            if (isPipPermissionGranted(activity)) {
                try {
                    return enterPictureInPicture(activity, size);
                } catch (Throwable e) {
                    Logger2.logThrowable(e);
                    return false;
                }
            } else {
                ((ReporterImpl) EnhanceSdk.getReporter()).reportPairVarargs("mini_smallplay_pop");
                MessageDialog dialog = new MessageDialog(activity);
                // The message is filled in with the app's own label, loaded from its
                // ApplicationInfo.
                dialog.messageText = CGApp.getAppResources().getString(R.string.gaming_pip_permission,
                        activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
                dialog.setSureButton(R.string.gaming_go_setting, (v) -> {
                    openPipSettings(activity);
                    ((ReporterImpl) EnhanceSdk.getReporter()).reportPairVarargs("mini_smallplay_confirm");
                });
                dialog.setCancelButton(R.string.gaming_quit_cancel, (v) -> {
                    ((ReporterImpl) EnhanceSdk.getReporter()).reportPairVarargs("mini_smallplay_cancel");
                });
                dialog.show();
            }
        }
        return false;
    }

    @Override
    public void onScreenChanged(Activity activity, boolean isInPictureInPictureMode, Configuration newConfig) {
        Logger2.info("PipServiceImpl", "onPictureInPictureModeChanged, isInPictureInPictureMode: " + isInPictureInPictureMode);
        // The activity must extend FragmentActivity for this superclass walk to find mFragments. Reflection
        // errors are only logged, and the activity is finished either way.
        if (!pipEnabled) {
            // Revert fragment state save
            try {
                // The walk stops at FragmentActivity because getDeclaredField only looks at the
                // exact class it is called on, not its superclasses.
                Class<?> fragmentActivityClass = activity.getClass();
                while (fragmentActivityClass != null && fragmentActivityClass != FragmentActivity.class) {
                    fragmentActivityClass = fragmentActivityClass != null ? fragmentActivityClass.getSuperclass() : null;
                }
                Field fragmentsField = fragmentActivityClass.getDeclaredField("mFragments");
                fragmentsField.setAccessible(true);
                Object fragmentsImpl = fragmentsField.get(activity);
                if (fragmentsImpl != null) {
                    // Calls noteStateNotSaved on the activity's fragment controller, clearing its
                    // saved-state flag before the activity is finished.
                    Method noteStateNotSavedAction = fragmentsImpl.getClass().getMethod("noteStateNotSaved");
                    noteStateNotSavedAction.setAccessible(true);
                    noteStateNotSavedAction.invoke(fragmentsImpl);
                }
            } catch (Exception e) {
                Logger2.error("PipServiceImpl", "resetFragmentState error, " + e);
            }
            activity.finish();
            return;
        }

        // Assumes the activity is an AppCompatActivity; any other type throws ClassCastException.
        AppCompatActivity hostActivity = (AppCompatActivity)activity;
        // The layout work below treats root_view's child 0 as the renderer and hides or restores
        // each later child.
        Fragment gamingFragment = hostActivity.getSupportFragmentManager().findFragmentById(R.id.base_fragment_layout_id);
        if (gamingFragment instanceof GameFragment) {
            View view = gamingFragment.getView();
            if (view != null) {
                ViewGroup viewGroup = view.findViewById(R.id.root_view);
                if (viewGroup != null) {
                    // Leaving the mode posts an input-connection-off event 200 ms later on the
                    // main handler, so it is handled after this method has restored the children.
                    if (!isInPictureInPictureMode) {
                        CGApp.getMainHandler().postDelayed(()-> {
                            EventBusHolder.bus.post(new InputStateEvent.InputConnectionEvent(false));
                        }, 200);
                    }
                    if (viewGroup.getChildAt(0) instanceof SurfaceViewRenderer) {
                        SurfaceViewRenderer surfaceViewRenderer = (SurfaceViewRenderer)viewGroup.getChildAt(0);
                        surfaceViewRenderer.setPictureInPicture(isInPictureInPictureMode);
                        Logger2.info("PipServiceImpl", "SurfaceViewRenderer getVisibility: " + surfaceViewRenderer.getVisibility());
                    }
                    Activity baseActivity = ActivityUtils.findActivity(viewGroup);
                    // Entering the mode posts two CommonDialogConfig events and then hides the
                    // children. The loop starts at index 1 so the renderer at index 0 stays
                    // visible; a renderer found among the later children is only logged, then
                    // hidden like the rest.
                    if (isInPictureInPictureMode) {
                        EventBusHolder.bus.post(new CommonDialogConfig("", Integer.MAX_VALUE, "", false));
                        EventBusHolder.bus.post(new CommonDialogConfig("", 5000, "", false));
                        int N = viewGroup.getChildCount();
                        for (int index = 1; index < N; ++index) {
                            View child = viewGroup.getChildAt(index);
                            if (child instanceof SurfaceViewRenderer) {
                                Logger2.info("PipServiceImpl", "have SurfaceViewRenderer, " + index);
                            }
                            if (child != null) {
                                child.setVisibility(View.GONE);
                            }
                        }
                        // On one specific device model, the window background is also switched to
                        // a transparent drawable.
                        if (baseActivity != null && Build.MODEL.contains("JNY-AL10")) {
                            baseActivity.getWindow().setBackgroundDrawableResource(R.drawable.transparent_drawable);
                        }
                    } else {
                        // Returns every child from index 1 upward to VISIBLE, mirroring the hide
                        // loop.
                        int N = viewGroup.getChildCount();
                        for (int index = 1; index < N; ++index) {
                            View child = viewGroup.getChildAt(index);
                            if (child != null) {
                                child.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        pipEnabled = fullscreen;
    }

    @Override
    public boolean enterFullscreen(Activity activity) {
        if (activity.isTaskRoot() && pipEntered) {
            activity.finishAndRemoveTask();
            return true;
        }
        return false;
    }

    @Override
    public boolean exitFullscreen(Activity activity) {
        if (!pipEntered) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return activity.isInPictureInPictureMode();
        } else {
            return false;
        }
    }
}
