/*
 * Builds the app's two-button dialogs without showing them. Plain AlertDialogs serve title and
 * message prompts, and a CommonDialog serves the case with a clickable message, an optional coupon
 * line and hand-made buttons. Overloads taking resource ids or strings lead to a few builders, and
 * the static createDialog adapts a UrlClickCallback to the LinkListener that the instance create
 * expects. AlertDialog buttons close the dialog themselves after the listener runs; CommonDialog
 * buttons dismiss it explicitly.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

/** Builds the app's yes/no dialogs. */
public final class DialogFactory {
    public static final DialogFactory instance = new DialogFactory();
    /**
     * A second name for the same object.
     */
    public static final DialogFactory INSTANCE = instance;

    /** A title and message with OK and cancel; each button runs its listener, then closes. */
    public AlertDialog createDialog(Activity activity, int titleRes, int messageRes,
                                    View.OnClickListener sure, View.OnClickListener cancel) {
        // Delegates to the static create, which uses the system OK and cancel labels.
        return create(activity, titleRes, messageRes, sure, cancel);
    }

    /** The same with texts given as strings. */
    public AlertDialog createDialog(Activity activity, String title, String message, String sureText, String cancelText,
                                    View.OnClickListener sure, View.OnClickListener cancel) {
        // Listeners are called with a null view; a null cancel just closes the dialog.
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(sureText, (d, w) -> sure.onClick(null))
                .setNegativeButton(cancelText, (d, w) -> { if (cancel != null) cancel.onClick(null); })
                .create();
    }

    /** A two-button dialog; each button's listener hears the click, then the dialog closes. */
    public static AlertDialog create(Activity activity, int title, int message, View.OnClickListener sure, View.OnClickListener cancel) {
        // Same shape as the string version, but with resource ids; button labels come from
        // android.R.string.
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (d, w) -> sure.onClick(null))
                .setNegativeButton(android.R.string.cancel, (d, w) -> { if (cancel != null) cancel.onClick(null); })
                .create();
    }

    /** Hears a tap on a link (the first http(s) address) of a dialog's message. */
    public interface LinkListener {
        void onLink(View view, String url);
    }

    /**
     * The in-game payment gate: title, message, optional coupon line (empty: none) and two named
     * buttons; each button runs its listener, then closes.
     */
    public CommonDialog create(Activity activity, String title, String message, String sureText, String cancelText,
                               View.OnClickListener sure, View.OnClickListener cancel, String coupon, LinkListener link) {
        // Theme 0 goes to BaseDialog; the layout is built by hand below and handed over as
        // contentView.
        CommonDialog dialog = new CommonDialog(activity, 0);
        android.widget.LinearLayout root = new android.widget.LinearLayout(activity);
        root.setOrientation(android.widget.LinearLayout.VERTICAL);
        android.widget.TextView text = new android.widget.TextView(activity);
        text.setText(message);
        // Only the first http(s) address counts, and it ends at the first whitespace; a null
        // message is matched as empty.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("https?://\\S+").matcher(message == null ? "" : message);
        // With no address or no LinkListener, the message is not clickable; otherwise a tap
        // anywhere on the message reports that address.
        if (m.find() && link != null) {
            String url = m.group();
            text.setOnClickListener(v -> link.onLink(v, url));
        }
        root.addView(text);
        if (coupon != null && !coupon.isEmpty()) {
            android.widget.TextView couponText = new android.widget.TextView(activity);
            couponText.setText(coupon);
            root.addView(couponText);
        }
        // Index 0 builds the sure button and index 1 the cancel button, stacked below the texts in
        // that order.
        for (int i = 0; i < 2; i++) {
            android.widget.Button button = new android.widget.Button(activity);
            View.OnClickListener l = i == 0 ? sure : cancel;
            button.setText(i == 0 ? sureText : cancelText);
            // This listener gets the Button itself, and a null listener only dismisses.
            button.setOnClickListener(v -> {
                if (l != null) l.onClick(v);
                dialog.dismiss();
            });
            root.addView(button);
        }
        // Setting titleText and contentView before show makes CommonDialog.onCreate take its
        // contentView branch.
        dialog.titleText = title;
        dialog.contentView = root;
        return dialog;
    }

    /** The payment-gate dialog whose message link goes to a {@link app.ui.text.UrlClickCallback}. */
    public static CommonDialog createDialog(Activity activity, String title, String message, String sureText, String cancelText,
                                            View.OnClickListener sure, View.OnClickListener cancel, String coupon,
                                            app.ui.text.UrlClickCallback link) {
        // A null callback stays null, so the message gets no click handler.
        return instance.create(activity, title, message, sureText, cancelText, sure, cancel, coupon,
                link == null ? null : link::onUrlClick);
    }

    /** A message with named confirm and cancel buttons; a null listener just closes. */
    public AlertDialog createConfirmDialog(Activity activity, CharSequence message, CharSequence sureText, CharSequence cancelText,
                                           View.OnClickListener sure, View.OnClickListener cancel) {
        // No title, and the button labels are given as text.
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(sureText, (d, w) -> { if (sure != null) sure.onClick(null); })
                .setNegativeButton(cancelText, (d, w) -> { if (cancel != null) cancel.onClick(null); })
                .create();
    }

    /** The screenshot "save it?" dialog: title, message and button texts as resources; a null listener just closes. */
    public static AlertDialog showScreenshotDialog(Activity activity, int title, int message, int sureText, int cancelText,
                                                   View.OnClickListener sure, View.OnClickListener cancel) {
        // Returns the created dialog without showing it.
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(sureText, (d, w) -> { if (sure != null) sure.onClick(null); })
                .setNegativeButton(cancelText, (d, w) -> { if (cancel != null) cancel.onClick(null); })
                .create();
    }

    /** Explains a permission before asking for it: OK runs sure, cancel runs cancel. */
    public static AlertDialog showPermissionDialog(Activity activity, int title, int message,
                                                   View.OnClickListener sure, View.OnClickListener cancel) {
        // Reuses the builder above with the system OK and cancel labels.
        return showScreenshotDialog(activity, title, message, android.R.string.ok, android.R.string.cancel, sure, cancel);
    }
}
