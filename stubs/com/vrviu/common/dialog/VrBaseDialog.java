/* Stand-in for the cloud-game vendor UI library (com.vrviu.common), written from its callers. */
package com.vrviu.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A dialog with a content view (createView/setupView) and up to three buttons; a button click runs
 * its listener and dismisses the dialog.
 */
public class VrBaseDialog implements View.OnClickListener {
    public final Context context;
    public final Dialog dialog;
    public String positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public String negativeText;
    public DialogInterface.OnClickListener negativeListener;
    public String neutralText;
    public DialogInterface.OnClickListener neutralListener;

    public VrBaseDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public Context getDialogContext() {
        return context;
    }

    public Window getWindow() {
        return dialog.getWindow();
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    /** The content: a view to add to parent, or parent once the content is in it. */
    public View createView(ViewGroup parent) {
        return null;
    }

    public void setupView(View view) {
    }

    public void show() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // createView either returns its own view or, having inflated into root, root itself
        View content = createView(root);
        if (content != null) {
            if (content != root && content.getParent() == null) root.addView(content);
            setupView(content);
        }
        addButton(root, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
        addButton(root, neutralText, neutralListener, DialogInterface.BUTTON_NEUTRAL);
        addButton(root, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
        dialog.setContentView(root);
        dialog.show();
    }

    private void addButton(LinearLayout root, String text, DialogInterface.OnClickListener l, int which) {
        if (text == null) return;
        Button b = new Button(context);
        b.setText(text);
        b.setOnClickListener(v -> {
            if (l != null) l.onClick(dialog, which);
            dialog.dismiss();
        });
        root.addView(b);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
    }
}
