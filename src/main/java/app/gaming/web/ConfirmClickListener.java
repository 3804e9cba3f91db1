/*
 * Click listener that confirms the wrapped BackgroundTask with true; LocationHelper uses it for
 * its permission dialog's button.
 */
package app.gaming.web;

import android.view.View;

import app.util.BackgroundTask;

public final class ConfirmClickListener implements View.OnClickListener {

    public final BackgroundTask dialogHost;

	public ConfirmClickListener(BackgroundTask dialogHost) {
		this.dialogHost = dialogHost;
	}

	@Override
	public final void onClick(View v) {
		dialogHost.confirm(true);
	}
}
