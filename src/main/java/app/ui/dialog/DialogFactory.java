package app.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

/** Builds the app's yes/no dialogs. */
public final class DialogFactory {
    public static final DialogFactory instance = new DialogFactory();
    public static final DialogFactory INSTANCE = instance;

    /** A title and message with OK and cancel; each button runs its listener, then closes. */
    public AlertDialog createDialog(Activity activity, int titleRes, int messageRes,
                                    View.OnClickListener sure, View.OnClickListener cancel) {
        return create(activity, titleRes, messageRes, sure, cancel);
    }

    /** The same with texts given as strings. */
    public AlertDialog createDialog(Activity activity, String title, String message, String sureText, String cancelText,
                                    View.OnClickListener sure, View.OnClickListener cancel) {
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(sureText, (d, w) -> sure.onClick(null))
                .setNegativeButton(cancelText, (d, w) -> cancel.onClick(null))
                .create();
    }

    /** A two-button dialog; each button's listener hears the click, then the dialog closes. */
    public static AlertDialog create(Activity activity, int title, int message, View.OnClickListener sure, View.OnClickListener cancel) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (d, w) -> sure.onClick(null))
                .setNegativeButton(android.R.string.cancel, (d, w) -> cancel.onClick(null))
                .create();
    }

    /** A message with named confirm and cancel buttons; a null listener just closes. */
    public AlertDialog createConfirmDialog(Activity activity, CharSequence message, CharSequence sureText, CharSequence cancelText,
                                           View.OnClickListener sure, View.OnClickListener cancel) {
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(sureText, (d, w) -> { if (sure != null) sure.onClick(null); })
                .setNegativeButton(cancelText, (d, w) -> { if (cancel != null) cancel.onClick(null); })
                .create();
    }

    /** The screenshot "save it?" dialog: title, message and button texts as resources; a null listener just closes. */
    public static AlertDialog showScreenshotDialog(Activity activity, int title, int message, int sureText, int cancelText,
                                                   View.OnClickListener sure, View.OnClickListener cancel) {
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(sureText, (d, w) -> { if (sure != null) sure.onClick(null); })
                .setNegativeButton(cancelText, (d, w) -> { if (cancel != null) cancel.onClick(null); })
                .create();
    }

    /** Explains a permission before asking for it: OK runs sure, cancel runs cancel. */
    public static AlertDialog showPermissionDialog(Activity activity, int title, int message,
                                                   View.OnClickListener sure, View.OnClickListener cancel) {
        return showScreenshotDialog(activity, title, message, android.R.string.ok, android.R.string.cancel, sure, cancel);
    }
}
