/*
 * Dialog whose content comes from public fields read once in onCreate, so they must be set before
 * the dialog is first shown. A framed dialogContent wins, then contentView, then layoutId. After
 * the content, onCreate sets the title, optionally turns off dimming and passes the decor view to
 * viewCreatedListener.
 */
package app.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.netease.android.cloudgame.commonui.dialog.BaseDialog;

/** A dialog showing a given view or layout; viewCreatedListener hears the content once it is set. */
public class CommonDialog extends BaseDialog {

    public interface ViewCreatedListener {
        void onViewCreated(View view);
    }

    public int layoutId;
    public View contentView;
    public ViewGroup.LayoutParams contentLayoutParams;
    public CharSequence contentText;
    public CharSequence titleText;
    public int cornerRadius;
    /** Background of contentView, when set. */
    public android.graphics.drawable.Drawable backgroundColor;
    public boolean dimBackground = true;
    public ViewCreatedListener viewCreatedListener;
    /** When set, the dialog shows this view placed by dialogLayoutParams in a full-window frame of dialogBackgroundColor. */
    public View dialogContent;
    public ViewGroup.LayoutParams dialogLayoutParams;
    public int dialogBackgroundColor;

    public CommonDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
    }

    public Activity getActivityContext() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only one content source is used; backgroundColor and contentLayoutParams apply only in
        // the contentView branch.
        if (dialogContent != null) {
            android.widget.FrameLayout frame = new android.widget.FrameLayout(getContext());
            frame.setBackgroundColor(dialogBackgroundColor);
            if (dialogLayoutParams != null) frame.addView(dialogContent, dialogLayoutParams);
            else frame.addView(dialogContent);
            setContentView(frame);
        } else if (contentView != null) {
            if (backgroundColor != null) contentView.setBackground(backgroundColor);
            if (contentLayoutParams != null) setContentView(contentView, contentLayoutParams);
            else setContentView(contentView);
        } else if (layoutId != 0) {
            // With all three unset, no content is set here.
            setContentView(layoutId);
        }
        if (titleText != null) setTitle(titleText);
        // Clearing FLAG_DIM_BEHIND leaves the activity behind the dialog undimmed.
        if (!dimBackground && getWindow() != null) getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Called last, so the listener sees the decor view with the content and title already in
        // place.
        if (viewCreatedListener != null && getWindow() != null) viewCreatedListener.onViewCreated(getWindow().getDecorView());
    }
}
