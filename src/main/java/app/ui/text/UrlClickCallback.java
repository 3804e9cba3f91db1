/*
 * Single-method listener for a tapped URL, along with the view that was tapped.
 */
package app.ui.text;

import android.view.View;

/** Hears a tap on a URL inside a dialog's text. */
public interface UrlClickCallback {
    void onUrlClick(View view, String url);
}
