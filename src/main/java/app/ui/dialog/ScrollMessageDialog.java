/*
 * Shows a dialog with a title, a height-capped scrolling message and up to two buttons. onCreate
 * sets the layout and window and looks the views up once. onStart binds them through updateViews
 * each time the dialog starts. show refuses to open when title and message are both empty. It
 * promotes a lone message to the title. Button taps run their listener at most once and dismiss by
 * default.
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
import com.netease.android.cloudgame.commonui.view.MaxHeightScrollView;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.log.Logger2;

public final class ScrollMessageDialog extends BaseDialog implements View.OnClickListener, DialogInterface.OnKeyListener {
	/**
	 * A layout resource inflated into dialog_custom_container only when greater than 0.
	 */
	public int customLayoutRes;
	public int layoutRes = R.layout.simple_dialog;
	/**
	 * Applied to the message view on each updateViews, so a change shows on the next bind.
	 */
	public int messageGravity = Gravity.START | Gravity.CENTER_VERTICAL;
	/**
	 * Outside-touch cancelling copies this once in onCreate; the back key rereads it each time.
	 */
	public boolean cancelable = true;
	public boolean dismissOnClick = true;
	public View.OnClickListener cancelListener2;
	public View.OnClickListener sureListener;
	public CharSequence cancelText;
	public CharSequence messageText;
	public CharSequence sureText;
	public CharSequence titleText;
	public MaxHeightScrollView scrollView;
	public TextView cancelButton;
	public TextView messageView;
	public TextView sureButton;
	public TextView titleView;

	public ScrollMessageDialog(Activity ctx) {
		super(ctx, R.style.AppTheme_DialogTheme);
		this.customLayoutRes = 0;
	}

	@Override
	public final void onClick(View v) {
		// each listener fires only once
		if (v == sureButton) {
			// The listener is cleared before being called, so repeated taps run it only once.
			View.OnClickListener list = sureListener;
			sureListener = null;
			if (list != null)
				list.onClick(v);
		} else if (v == cancelButton) {
			View.OnClickListener list = cancelListener2;
			cancelListener2 = null;
			if (list != null)
				list.onClick(v);
		}
		if (dismissOnClick)
			dismiss();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);

		if (customLayoutRes > 0) {
			FrameLayout frame = findViewById(R.id.dialog_custom_container);
			View.inflate(getContext(), customLayoutRes, frame);
		}

		Window window = getWindow();
		if (window != null) {
			window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
		}

		setOnKeyListener(this);
		// A later change to cancelable does not reach this setting, only the back key handling.
		setCanceledOnTouchOutside(cancelable);

		titleView = findViewById(R.id.dialog_title);

		// Content area
		messageView = findViewById(R.id.dialog_message);
		scrollView = findViewById(R.id.content_scroll_view);
		// Caps the scroll view's height so a long message scrolls inside the dialog rather than
		// growing it.
		scrollView.setMaxHeight(ExtFunctionsKt.getDimensionPixelSizeRes(R.dimen.common_scroll_view_max_height));

		// Footer area
		sureButton = findViewById(R.id.dialog_sure);
		cancelButton = findViewById(R.id.dialog_cancel);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (cancelable)
				cancel();
			// Back is always consumed; when not cancelable it simply does nothing.
			return true;
		}
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs each time a hidden dialog is shown, so stored text is rebound on every
		// show.
		updateViews();
	}

	public final ScrollMessageDialog setCancelButton(int resId, View.OnClickListener listener) {
		cancelText = getContext().getString(resId);
		cancelListener2 = listener;
		return this;
	}

	/**
	 * The view fields are set in onCreate, so calling this earlier dereferences null views. Empty
	 * text hides the title and message. A button hides only when it has neither text nor listener.
	 */
	public final void updateViews() {
		titleView.setText(titleText);
		titleView.setVisibility(TextUtils.isEmpty(titleText) ? View.GONE : View.VISIBLE);

		messageView.setText(messageText);
		messageView.setGravity(messageGravity);
		messageView.setVisibility(TextUtils.isEmpty(messageText) ? View.GONE : View.VISIBLE);

		sureButton.setText(sureText);
		sureButton.setOnClickListener(this);
		sureButton.setVisibility(TextUtils.isEmpty(sureText) && sureListener == null ? View.GONE : View.VISIBLE);

		cancelButton.setText(cancelText);
		cancelButton.setOnClickListener(this);
		cancelButton.setVisibility(TextUtils.isEmpty(cancelText) && cancelListener2 == null ? View.GONE : View.VISIBLE);
	}

	public final ScrollMessageDialog setTitleText(int resId) {
		titleText = getContext().getString(resId);
		return this;
	}

	@Override
	public final void show() {
		if (TextUtils.isEmpty(titleText) && TextUtils.isEmpty(messageText)) {
			Logger2.log("nothing to display in dialog,skipping");
			return;
		}
		// a lone message is shown as the title
		if (TextUtils.isEmpty(titleText)) {
			titleText = messageText;
			messageText = null;
		}
		// Showing an already visible dialog does not pass through onStart again, so the rebind is
		// done here.
		if (isShowing()) {
			updateViews();
		}
		super.show();
	}

	/**
	 * Returns this so calls chain before show.
	 */
	public final ScrollMessageDialog setSureButton(int resId, View.OnClickListener listener) {
		sureText = getContext().getString(resId);
		sureListener = listener;
		return this;
	}

}
