/*
 * Shows one protocol's parsed HTML in a paged dialog window. buildDialog runs first: it creates
 * the Dialog, wires the buttons for mode 1 (confirm only) or any other mode (accept and reject),
 * and hooks a pre-draw listener. showProtocol then resets paging state, sizes the window from
 * screen size and requested orientation, and shows it. On the first pre-draw, paginate measures
 * the text view and builds page one; later pages are built lazily by buildPage as the user moves
 * forward and cached in pages.
 */
package protocol.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.android.cloudgame.protocol.protocol.view.ProtocolView;

import protocol.ui.ProtocolController;
import protocol.ui.config.ProtocolItem;
import protocol.ui.config.ProtocolStore;

import java.util.ArrayList;

/**
 * 协议对话框
 */
public class ProtocolDialog implements View.OnClickListener {

    /**
     * 页面
     */
    public ArrayList<StaticLayout> pages;
    /**
     * 内容
     */
    public Spanned content;
    /**
     * Link spans from the parsed content; they are released together with the content when the
     * dialog closes.
     */
    public URLSpan[] links;
    /**
     * 内容长度
     */
    public int textLength;
    /**
     * Character offset in content where the next page built by buildPage begins; it advances by
     * one page on each call.
     */
    public int pageStart;
    /**
     * 当前页
     *
     * @see #pageCount
     */
    public int currentPage;
    /**
     * 总页数
     */
    public int pageCount;
    /**
     * Lines per page, set by the first buildPage call; it stays zero when the view is too short to
     * hold one whole line.
     */
    public int linesPerPage = 0;
    /**
     * Guards paginate, because the pre-draw listener fires before every draw but pages must be cut
     * only once per showProtocol.
     */
    public boolean paginated = false;
    public Activity activity;
    public ProtocolController controller;
    public ProtocolController.Listener listener;
    public StaticLayout fullLayout;
    /**
     * Start offset of the shown page within content: each forward move adds the length of the page
     * left, each backward move subtracts the length of the page returned to.
     */
    public int charOffset;
    public boolean hasNextPage;
    public float density;
    public int screenWidth;
    public int screenHeight;
    public ProtocolItem item;
    public Dialog dialog;
    public WindowManager.LayoutParams windowParams;
    public TextPaint paint;
    public ProtocolView protocolView;
    public int contentWidth;
    public int contentHeight;
    public ImageView nextButton;
    public ImageView prevButton;
    public TextView pageText;

    public ProtocolDialog(Activity activity, ProtocolItem item, ProtocolController controller, ProtocolController.Listener listener) {
        this.activity = activity;
        this.item = item;
        this.controller = controller;
        this.listener = listener;
    }

    /**
     * 分页，并且返回一页
     *
     * @return 一页
     */
    public final StaticLayout buildPage() {
        // The first call computes the full-text layout and the page count; later calls only cut
        // the next page from pageStart, so pages must be requested in order.
        if (this.pageCount == 0) {
            // 计算内容占用的页数
            this.fullLayout = new StaticLayout(this.content, this.paint, this.contentWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            // 每页显示的行数
            this.linesPerPage = this.fullLayout.getLineForVertical(this.contentHeight);
            // One line of those that fit is held back; each page ends at the end of line
            // currentPage * linesPerPage, so with 11 lines fitting, linesPerPage is 10 and page 1
            // covers line indexes 0 through 10.
            if (this.linesPerPage > 1) {
                this.linesPerPage = this.linesPerPage - 1;
            }
            if (this.linesPerPage <= 0) {
                return null;
            }
            // 总页数
            this.pageCount = this.fullLayout.getLineCount() / this.linesPerPage;
            // Rounds the page count up. Example: 25 lines at 10 per page gives 2 with remainder 5,
            // so 3 pages.
            if (this.fullLayout.getLineCount() % this.linesPerPage != 0) {
                this.pageCount++;
            }
            int lineEnd = this.fullLayout.getLineEnd((this.pageCount - 1) * this.linesPerPage);
            // 计算起始偏移，如果最后一个分页超过文本长度，说明不存在
            if (lineEnd >= this.textLength) {
                this.pageCount--;
            } else {
                CharSequence pageText = safeSubSequence(this.content, lineEnd, this.textLength);
                // A null result, from a range outside the text, also counts as an empty last page.
                if (pageText == null) {
                    // empty page
                    this.pageCount--;
                } else {
                    String pageString = pageText.toString();
                    if (TextUtils.isEmpty(pageString)) {
                        this.pageCount--;
                    } else if (TextUtils.isEmpty(pageString.replace("\n", "").trim())) {
                        this.pageCount--;
                    }
                }
            }
        }

        // The current page ends at the end of line currentPage * linesPerPage; a line index past
        // the layout throws and leaves end at -1.
        int end = -1;
        try {
            // 计算本页结束偏移
            end = this.fullLayout.getLineEnd(this.currentPage * this.linesPerPage);
        } catch (Exception e) {
        }
        // The last page, a failed lookup or an end past the text all take every remaining
        // character up to textLength.
        if (end == -1 || end > this.textLength || this.currentPage == this.pageCount) {
            // 取到文本末尾
            end = this.textLength;
        }
        CharSequence pageSequence = safeSubSequence(this.content, this.pageStart, end);
        StaticLayout layout = new StaticLayout(pageSequence, this.paint, this.contentWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        // Pages built in order land at index currentPage - 1, the index nextPage and prevPage read
        // back.
        this.pages.add(layout);
        this.pageStart = end;
        return layout;
    }

    /**
     * 关闭对话框
     */
    public final void dismissDialog() {
        // Dismisses the window and drops the text, links and cached pages; an empty pages list is
        // left in place rather than set to null.
        this.dialog.dismiss();
        this.protocolView = null;
        this.content = null;
        this.links = null;
        if (this.pages != null && !this.pages.isEmpty()) {
            this.pages.clear();
            this.pages = null;
        }
    }

    /**
     * Looks up a resource by name in the activity's package; Resources.getIdentifier returns 0
     * when no such resource exists.
     */
    public final int getResourceId(String resourceName, String resourceType) {
        Resources resources = this.activity.getResources();
        String packageName = this.activity.getPackageName();
        return resources.getIdentifier(resourceName, resourceType, packageName);
    }

    /**
     * Checks whether any non-blank text lies past pageStart; when none does, pageCount is set to
     * the current page so the indicator reads, for example, 3/3.
     */
    public final boolean hasMoreText() {
        if (this.pageStart >= this.textLength) {
            this.pageCount = this.currentPage;
            return false;
        }
        CharSequence sequence = safeSubSequence(this.content, this.pageStart, this.textLength);
        if (sequence == null || TextUtils.isEmpty(sequence.toString().trim())) {
            this.pageCount = this.currentPage;
            return false;
        }
        return true;
    }

    /**
     * Both modes make the dialog non-cancelable, so in mode 1 the back key is handled only by the
     * key listener set below, and in other modes it does not close the dialog.
     */
    public void buildDialog(int mode) {
        this.dialog = new Dialog(this.activity, getResourceId("unisdk_protocol_dialog", "style"));
        this.dialog.setOnDismissListener(NoOpDismissListener.instance);
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(this.activity).inflate(getResourceId("uni_p_view", "layout"), null);
        if (this.controller == null) {
            throw null;
        }
        // Mode 1 is the read-only view: one confirm button, with the accept and reject rows
        // hidden.
        if (mode == 1) {
            // 确认
            view.findViewById(getResourceId("uni_p_confirm_ll", "id")).setVisibility(View.VISIBLE);
            view.findViewById(getResourceId("uni_p_accept_ll", "id")).setVisibility(View.GONE);
            view.findViewById(getResourceId("uni_p_reject_ll", "id")).setVisibility(View.GONE);
            Button confirmButton = view.findViewById(getResourceId("uni_p_confirm_btn", "id"));
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(this);
            this.dialog.setCancelable(false);
            // Reacts on ACTION_UP only and consumes it; like the confirm button, closing a
            // license, privacy or protection dialog this way reopens the base item.
            this.dialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dismissDialog();
                    // 只有关闭协议时才弹出base页
                    if (ProtocolStore.PROTOCOL_KEY_LICENSE.equals(this.item.key) ||
                            ProtocolStore.PROTOCOL_KEY_PRIVACY.equals(this.item.key) ||
                            ProtocolStore.PROTOCOL_KEY_PROTECTION.equals(this.item.key)
                    ) {
                        this.controller.showBaseProtocol();
                    }
                    return true;
                }
                return false;
            });
        } else {
            // 拒绝 && 同意
            view.findViewById(getResourceId("uni_p_confirm_ll", "id")).setVisibility(View.GONE);
            view.findViewById(getResourceId("uni_p_accept_ll", "id")).setVisibility(View.VISIBLE);
            view.findViewById(getResourceId("uni_p_reject_ll", "id")).setVisibility(View.VISIBLE);
            Button acceptButton = view.findViewById(getResourceId("uni_p_accept_btn", "id"));
            Button rejectButton = view.findViewById(getResourceId("uni_p_reject_btn", "id"));
            acceptButton.setVisibility(View.VISIBLE);
            acceptButton.setOnClickListener(this);
            rejectButton.setVisibility(View.VISIBLE);
            rejectButton.setOnClickListener(this);
            this.dialog.setCancelable(false);
        }
        // The page label and both arrow buttons are used in every mode; onClick tells all buttons
        // apart by resource id.
        this.pageText = view.findViewById(getResourceId("uni_p_page_tv", "id"));
        this.prevButton = view.findViewById(getResourceId("uni_p_left_btn", "id"));
        this.prevButton.setOnClickListener(this);
        this.nextButton = view.findViewById(getResourceId("uni_p_right_btn", "id"));
        this.nextButton.setOnClickListener(this);
        this.protocolView = view.findViewById(getResourceId("uni_p_tv", "id"));
        this.protocolView.setDialog(this);
        // Pagination waits for the pre-draw pass because it reads the text view's measured size,
        // which is zero before layout; the listener stays registered and relies on the paginated
        // flag.
        this.protocolView.getViewTreeObserver().addOnPreDrawListener(() -> {
            paginate();
            return true;
        });
        this.dialog.setContentView(view);
    }

    /**
     * 分页
     */
    public final void paginate() {
        if (this.paginated) {
            // 分页过了
            return;
        }
        this.paginated = true;
        this.paint = new TextPaint(1);
        this.paint.linkColor = Color.parseColor("#23b260");
        // Text size scales with screen density: density 3.0 gives 3 * 41 / 3 = 41 pixels.
        float size = this.density * 41.0F / 3.0F;
        this.paint.setTextSize(size);
        // The view's measured size becomes the page box, so every page is cut for the size the
        // view had on its first draw.
        this.contentWidth = this.protocolView.getMeasuredWidth();
        this.contentHeight = this.protocolView.getMeasuredHeight();
        this.pages = new ArrayList<>();
        StaticLayout page0 = this.buildPage();
        if (page0 != null) {
            this.protocolView.setLayout(page0);
        }
        // Page one has no previous page; the next arrow is hidden when all the text fits on it.
        this.prevButton.setVisibility(View.INVISIBLE);
        this.hasNextPage = this.hasMoreText();
        this.updatePageIndicator();
        if (!this.hasNextPage) {
            this.nextButton.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * 下一页
     */
    public void nextPage() {
        // Ignores the call while the next arrow is hidden, which is how the last page stops
        // further paging.
        if (this.nextButton.getVisibility() != View.VISIBLE) {
            return;
        }
        this.currentPage += 1;
        this.updatePageIndicator();
        StaticLayout page = null;
        try {
            // pages is zero-based while currentPage starts at 1; a page not yet built raises
            // IndexOutOfBoundsException and is built now from pageStart.
            page = this.pages.get(this.currentPage - 1);
        } catch (IndexOutOfBoundsException e) {
            page = buildPage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (page != null) {
            // Adds the length of the page being left before swapping in the new one.
            this.charOffset += this.protocolView.getLayout().getText().length();
            this.protocolView.setLayout(page);
        }
        // With a known page count the arrow hides on reaching the last page; a zero count falls
        // back to checking for remaining text.
        if (this.pageCount > 0) {
            if (this.currentPage == this.pageCount) {
                this.nextButton.setVisibility(View.INVISIBLE);
            }
        } else {
            this.hasNextPage = this.hasMoreText();
            if (!this.hasNextPage) {
                this.nextButton.setVisibility(View.INVISIBLE);
            }
        }

        // The previous arrow only needs showing on the step from page 1 to page 2; it stays
        // visible on later pages.
        if (this.currentPage == 2) {
            this.prevButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 上一页
     */
    public void prevPage() {
        if (this.prevButton.getVisibility() != View.VISIBLE) {
            return;
        }
        this.currentPage -= 1;
        this.updatePageIndicator();
        StaticLayout page = null;
        try {
            // Reads back a cached page; every earlier page was built on the way forward.
            page = this.pages.get(this.currentPage - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (page != null) {
            // Subtracts the length of the page returned to, undoing what nextPage added when that
            // page was left.
            this.charOffset -= page.getText().length();
            this.protocolView.setLayout(page);
        }
        if (this.currentPage == 1) {
            this.prevButton.setVisibility(View.INVISIBLE);
        }

        // Stepping back from the last page shows the next arrow again; this only runs when
        // pageCount is known.
        if (this.pageCount > 0) {
            if (this.currentPage == this.pageCount - 1) {
                this.nextButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns null instead of throwing when start or end fall outside the text or start is past
     * end; callers treat null as no text.
     */
    public final CharSequence safeSubSequence(Spanned spanned, int start, int end) {
        try {
            return spanned.subSequence(start, end);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 展示协议
     */
    public void showProtocol() {
        // Null or empty content leaves the dialog unshown.
        if (TextUtils.isEmpty(this.content)) {
            return;
        }
        // Resets every paging field so the same dialog can be shown again and paginated from
        // scratch on its next pre-draw.
        this.paginated = false;
        this.linesPerPage = 0;
        this.pageCount = 0;
        this.currentPage = 1;
        this.pageStart = 0;
        this.charOffset = 0;
        this.hasNextPage = true;
        this.textLength = this.content.length();

        if (this.pages != null && !this.pages.isEmpty()) {
            this.pages.clear();
            this.pages = null;
        }

        this.fullLayout = null;
        DisplayMetrics metrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.density = metrics.density;
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
        int densityDpi = metrics.densityDpi;
        // 适配vivo X21UD A

        if ("vivo X21UD A".equals(Build.MODEL)) {
            // For one device model only, a 320 dpi report of 2201 by 1080 in either orientation is
            // replaced with 1467 by 720.
            if (densityDpi == 320 && this.screenWidth == 2201 && this.screenHeight == 1080) {
                this.screenWidth = 1467;
                this.screenHeight = 720;
            } else if (densityDpi == 320 && this.screenWidth == 1080 && this.screenHeight == 2201) {
                this.screenWidth = 720;
                this.screenHeight = 1467;
            }
        }

        // Swaps width and height to match the requested orientation: portrait and sensor portrait
        // (7) make width the smaller side, landscape and sensor landscape (6) make it the larger;
        // other requests keep the reported order.
        int requestedOrientation = this.activity.getRequestedOrientation();
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || requestedOrientation == 7) {
            if (this.screenWidth > this.screenHeight) {
                int width = this.screenWidth;
                this.screenWidth = this.screenHeight;
                this.screenHeight = width;
            }
        } else if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || requestedOrientation == 6) {
            if (this.screenWidth < this.screenHeight) {
                int width = this.screenHeight;
                this.screenHeight = this.screenWidth;
                this.screenWidth = width;
            }
        }

        Window window = this.dialog.getWindow();
        this.windowParams = window.getAttributes();
        // Landscape or square screens wider than 16:9 get 77% of the width, otherwise 91%, both
        // with 80% of the height; portrait gets 80% by 76%. Example: 2400 by 1080 has ratio 2.22,
        // giving 1848 by 864; 1920 by 1080 is not above the limit and gets 1747 by 864.
        if (this.screenWidth >= this.screenHeight) {
            if ((this.screenWidth * 1.0F) / this.screenHeight > 1.7777778F) {
                this.windowParams.width = ((int) (this.screenWidth * 0.77D));
            } else {
                this.windowParams.width = ((int) (this.screenWidth * 0.91D));
            }
            this.windowParams.height = ((int) (this.screenHeight * 0.8D));
        } else {
            this.windowParams.width = ((int) (this.screenWidth * 0.8D));
            this.windowParams.height = ((int) (this.screenHeight * 0.76D));
        }

        window.setAttributes(this.windowParams);
        // Showing leads to layout and drawing, which fires the pre-draw listener and with it
        // paginate.
        this.dialog.show();
    }

    /**
     * Shows current/total, such as 2/5; hasMoreText can pin the total to the current page.
     */
    public final void updatePageIndicator() {
        this.pageText.setText(this.currentPage + "/" + this.pageCount);
    }

    /**
     * 按钮点击回调
     *
     * @param view view
     */
    @Override
    public void onClick(View view) {
        // Buttons are told apart by comparing the clicked id with ids looked up by name on each
        // click.
        int id = view.getId();
        if (getResourceId("uni_p_left_btn", "id") == id) {
            this.prevPage();
        } else if (getResourceId("uni_p_right_btn", "id") == id) {
            this.nextPage();
        } else if (getResourceId("uni_p_confirm_btn", "id") == id) {
            // Confirm closes the dialog, and for the license, privacy and protection items reopens
            // the base item on a new thread with accept and reject buttons.
            this.dismissDialog();
            // 只有关闭协议时才弹出base页
            if (ProtocolStore.PROTOCOL_KEY_LICENSE.equals(this.item.key) ||
                    ProtocolStore.PROTOCOL_KEY_PRIVACY.equals(this.item.key) ||
                    ProtocolStore.PROTOCOL_KEY_PROTECTION.equals(this.item.key)
            ) {
                this.controller.showBaseProtocol();
            }
        } else if (getResourceId("uni_p_reject_btn", "id") == id) {
            // The listener is called at most once and then cleared, so a second tap on accept or
            // reject cannot report again.
            if (this.listener != null) {
                this.listener.onReject();
            }
            this.listener = null;
            this.dismissDialog();
        } else if (getResourceId("uni_p_accept_btn", "id") == id) {
            // Same one-shot order as reject: notify, clear the listener, then dismiss.
            if (this.listener != null) {
                this.listener.onAccept();
            }
            this.listener = null;
            this.dismissDialog();
        }
    }

}
