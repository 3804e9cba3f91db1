/* Stand-in for the cloud-game vendor UI library (com.vrviu.common), written from its callers. */
package com.vrviu.common.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** A message with up to three buttons (positive, negative, neutral). */
public class VrAlertDialog extends VrBaseDialog {
    public String message;

    public VrAlertDialog(Context context) {
        super(context);
    }

    @Override
    public View createView(ViewGroup parent) {
        TextView text = new TextView(context);
        text.setText(message);
        return text;
    }
}
