/*
 * Shows an untitled dialog with a message and up to two buttons. The setters store text from
 * string resources and listeners. onCreate sets the layout, optionally inflates a custom layout
 * into its container, then updateViews binds the stored state. show refuses an empty message and
 * rebinds when the dialog is already visible. A button tap runs its listener at most once and then
 * dismisses by default.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.android.cloudgame.commonui.R;
import com.netease.android.cloudgame.commonui.dialog.BaseDialog;

import app.log.Logger2;

public final class MessageDialog extends BaseDialog implements View.OnClickListener, DialogInterface.OnKeyListener {
	/**
	 * A layout resource inflated into dialog_custom_container; any value of 0 or below skips it.
	 */
	public int customLayoutRes;
	public int layoutRes = R.layout.simple_dialog_notitle;
	public CharSequence messageText;
	public CharSequence cancelText;
	public CharSequence sureText;
	public View.OnClickListener cancelListener3;
	public View.OnClickListener sureListener;
	public TextView cancelButton;
	public TextView sureButton;
	/**
	 * Read once in onCreate for outside touches, but on every key event for the back key.
	 */
	public boolean cancelable = true;
	public boolean dismissOnClick = true;

	public MessageDialog(Activity ctx) {
		super(ctx, R.style.AppTheme_DialogTheme);
		this.customLayoutRes = 0;
	}

	@Override
	public final void onClick(View v) {
		// each listener fires only once
		if (v == sureButton) {
			// Clearing the listener before calling it means a second tap runs nothing. Once
			// updateViews runs again, a button with empty text is then hidden.
			View.OnClickListener list = sureListener;
			sureListener = null;
			if (list != null)
				list.onClick(v);
		} else if (v == cancelButton) {
			View.OnClickListener list = cancelListener3;
			cancelListener3 = null;
			if (list != null)
				list.onClick(v);
		}
		if (dismissOnClick)
			dismiss();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede the findViewById calls in updateViews, since those views come from
		// layoutRes.
		setContentView(layoutRes);

		if (customLayoutRes > 0) {
			FrameLayout frame = findViewById(R.id.dialog_custom_container);
			View.inflate(getContext(), customLayoutRes, frame);
		}

		// Binds whatever the setters stored before the first show; Dialog runs onCreate only once.
		updateViews();

		Window window = getWindow();
		if (window != null) {
			window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
		}

		setOnKeyListener(this);
		setCanceledOnTouchOutside(cancelable);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (cancelable)
				cancel();
			// Back is consumed even when not cancelable, so Dialog's own handling never closes it.
			return true;
		}
		return false;
	}

	/**
	 * Callable only after onCreate has set the content view. Each button stays visible if it has
	 * text or a listener.
	 */
	public final void updateViews() {
		// Content area
		TextView messageView = findViewById(R.id.dialog_message);
		messageView.setText(messageText);
		messageView.setVisibility(TextUtils.isEmpty(messageText) ? View.GONE : View.VISIBLE);

		sureButton = findViewById(R.id.dialog_sure);
		sureButton.setText(sureText);
		sureButton.setOnClickListener(this);
		sureButton.setVisibility(TextUtils.isEmpty(sureText) && sureListener == null ? View.GONE : View.VISIBLE);

		cancelButton = findViewById(R.id.dialog_cancel);
		cancelButton.setText(cancelText);
		cancelButton.setOnClickListener(this);
		cancelButton.setVisibility(TextUtils.isEmpty(cancelText) && cancelListener3 == null ? View.GONE : View.VISIBLE);
	}

	@Override
	public final void show() {
		if (TextUtils.isEmpty(messageText)) {
			Logger2.log("nothing to display in dialog,skipping");
			return;
		}
		// onCreate does not run again for a visible dialog, so new text set while showing is bound
		// here.
		if (isShowing()) {
			updateViews();
		}
		super.show();
	}

	/**
	 * Returns this so the setters can be chained before show.
	 */
	public final MessageDialog setSureButton(int resId, View.OnClickListener listener) {
		sureText = getContext().getString(resId);
		sureListener = listener;
		return this;
	}

	public final MessageDialog setMessage(int resId) {
		messageText = getContext().getString(resId);
		return this;
	}

	public final MessageDialog setCancelButton(int resId, View.OnClickListener listener) {
		cancelText = getContext().getString(resId);
		cancelListener3 = listener;
		return this;
	}

}
