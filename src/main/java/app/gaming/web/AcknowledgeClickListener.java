/*
 * Click listener that confirms the wrapped BackgroundTask with true whenever its view is clicked,
 * acting the same as ConfirmClickListener.
 */
package app.gaming.web;

import android.view.View;

import app.util.BackgroundTask;

public final class AcknowledgeClickListener implements View.OnClickListener {

    public final BackgroundTask dialogHost;

	public AcknowledgeClickListener(BackgroundTask dialogHost) {
		this.dialogHost = dialogHost;
	}

	@Override
	public final void onClick(View v) {
		dialogHost.confirm(true);
	}
}
