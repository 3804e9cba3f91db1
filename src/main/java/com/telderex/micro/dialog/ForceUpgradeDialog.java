/*
 * Shows a full-screen, undimmed upgrade dialog whose single button either restarts the upgrade or
 * installs a downloaded package. The constructor builds the window, inflates the layout and tints
 * the button and circular progress with the theme color. The click path depends on two fields
 * being set beforehand: apkReady picks the branch, and owner must be a DialogHost so the
 * GamePresenterImpl can be reached through its outer chain.
 */
package com.telderex.micro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telderex.micro.R;
import com.telderex.micro.launch.GamePresenterImpl;
import com.telderex.micro.theme.ThemeColors;
import com.telderex.micro.upgrade.VersionUpgradeManager;
import com.telderex.micro.view.CircleProgress;

public class ForceUpgradeDialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * Only read in onClick, where it is cast to GamePresenterImpl.UpgradeCallbackImpl.DialogHost.
     */
    public UpgradeHost owner;

    public Dialog dialog;
    public Context context;

    public View decorView;
    public TextView firstButton;
    public TextView messageView;
    public CircleProgress progress;
    /**
     * Read only on the apkReady branch of onClick, where it is handed to
     * VersionUpgradeManager.toUpgradeAPK.
     */
    public String apkUrl;
    public boolean apkReady;

    public interface UpgradeHost {
    }

    public ForceUpgradeDialog(Context context){
        this.context = context;

        dialog  = new Dialog(context);
        Window window = dialog.getWindow();
        // requestFeature must run before setContentView below, otherwise Android throws, so these
        // window calls cannot be moved after the layout is set.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable with no color is transparent, and together with a dim amount of 0 only
        // the inflated layout shows over the screen behind.
        window.setBackgroundDrawable(new ColorDrawable());
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setDimAmount(0);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.yike_dialog_forceupgrade_layout);
        dialog.setOnDismissListener(this);


        // Runs after setContentView so that the decor view whose system UI flags it sets is the
        // one holding the inflated layout.
        applyFullScreen(dialog);

        decorView = dialog.getWindow().getDecorView();
        firstButton = (TextView) decorView.findViewById(R.id.first);
        // The button background shape from resources is recolored with the theme color, and the
        // same color is used for the progress ring's finished arc.
        GradientDrawable doneDrawable = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.yike_ic_forcel_upgrade_bg);
        doneDrawable.setColor(ThemeColors.getThemeColor(getContext()));
        firstButton.setBackground(doneDrawable);
        firstButton.setOnClickListener(this);

        progress = (CircleProgress) decorView.findViewById(R.id.circle_progress);
        progress.setSuffixText("%");
        progress.setFinishedColor(ThemeColors.getThemeColor(getContext()));
        messageView = (TextView) decorView.findViewById(R.id.message);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Makes the dialog window not focusable, hides the navigation and status bars in sticky
     * immersive mode and, on API 28 and above, lets content extend into short-edge display
     * cutouts.
     */
    public final void applyFullScreen(Dialog dialog) {
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN);

        Window window = dialog.getWindow();
        boolean useCutoutMode = Build.VERSION.SDK_INT >= 28;
        if (useCutoutMode) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    @Override
    public void onClick(View v) {
        // owner must be a GamePresenterImpl.UpgradeCallbackImpl.DialogHost, or the cast throws
        // ClassCastException. When apkReady is false the presenter's upgrade manager starts over;
        // when true, apkUrl goes to toUpgradeAPK.
        if(v.getId() == R.id.first) {
            if(!apkReady) {
                // The presenter is reached through two outer links from the host, and its own
                // context is cast to Activity for both calls.
                GamePresenterImpl presenter = ((GamePresenterImpl.UpgradeCallbackImpl.DialogHost) owner).outer.outer;
                presenter.upgradeManager.forceStartUpgrade((Activity) presenter.context, presenter.upgradeCallback);
            } else {
                VersionUpgradeManager.toUpgradeAPK((Activity) ((GamePresenterImpl.UpgradeCallbackImpl.DialogHost) owner).outer.outer.context, apkUrl);
            }
        }
    }

    /**
     * Dismissal does nothing, so fields such as apkReady and apkUrl keep their values across later
     * shows of the same instance.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

    }
}
