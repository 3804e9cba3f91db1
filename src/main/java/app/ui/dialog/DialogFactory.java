package app.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

public final class DialogFactory {
    /** A two-button dialog; each button's listener hears the click, then the dialog closes. */
    public static AlertDialog create(Activity activity, int title, int message, View.OnClickListener sure, View.OnClickListener cancel) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (d, w) -> sure.onClick(null))
                .setNegativeButton(android.R.string.cancel, (d, w) -> cancel.onClick(null))
                .create();
    }
}
