/*
 * Drives an in-layout pseudo dialog with a title, a message and sure and cancel buttons, and keeps
 * a queue of waiting items. A QuitItem carries the texts, listeners and the cancelable and urgent
 * flags. QuitItem.show posts the item on the event bus, and QuitDialogView.show(item) renders it
 * into the views. While a non-urgent item is visible, later non-urgent items are queued. While an
 * urgent one is visible, new items are dropped. dismiss hides the layout and shows the next queued
 * item, and every button runs dismiss before its own listener.
 */
package gaming.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.android.cloudgame.gaming.R;

import app.EnhanceSdk;

import app.event.EventBusHolder;

import common.ui.ViewUtils;

import java.util.ArrayList;

/**
 * A pseudo dialog laid over the game view. Non-urgent items posted while one is shown are queued.
 */
public final class QuitDialogView {
  /**
   * Root of the dialog views; it starts hidden, and its visibility is what show checks to decide
   * whether to queue.
   */
  public View layout;
  public TextView titleText;
  public TextView messageText;
  public Button cancelButton;
  public Button sureButton;
  public View notifyLayout;
  public TextView noTitleMessageText;
  /**
   * Item now on screen; it is set by show and cleared by dismiss, and isShowing reads its urgent
   * flag.
   */
  public QuitItem current;

  /**
   * FIFO of non-urgent items that arrived while another item was visible; dismiss takes them from
   * index 0.
   */
  public final ArrayList<QuitItem> queue;

  /**
   * Every view is looked up once from rootView, so the layout must already contain these ids.
   */
  public QuitDialogView(View rootView) {
    layout = rootView.findViewById(R.id.gaming_view_quit_layout);
    layout.setVisibility(View.GONE);

    titleText = rootView.findViewById(R.id.gaming_view_quit_title);
    messageText = rootView.findViewById(R.id.gaming_view_quit_message);
    cancelButton = rootView.findViewById(R.id.gaming_view_quit_cancel);
    sureButton = rootView.findViewById(R.id.gaming_view_quit_sure);
    notifyLayout = rootView.findViewById(R.id.gaming_view_nofity_layout);
    noTitleMessageText = rootView.findViewById(R.id.gaming_view_quit_no_title_message);

    queue = new ArrayList<>();
  }

  public static final class QueuedItem {
    public final QuitItem item;

    public QueuedItem(QuitItem item) {
      this.item = item;
    }
  }

  /**
   * @param cancelable if true, the dialog can be dismissed by tapping on any non-dialog area.
   *     Otherwise, the dialog can still be dismissed by tapping on the buttons. Default is false.
   */
  public static final class QuitItem {
    /**
     * Set by dismiss when this item leaves the screen, so holders of the item can tell it is gone.
     */
    public boolean dismissed = false;
    public CharSequence title;
    public CharSequence message;
    public CharSequence sureText;
    public CharSequence cancelText;
    public View.OnClickListener sureListener;
    public View.OnClickListener cancelListener;
    public boolean cancelable;
    /**
     * Every constructor leaves this false; callers set it so the item can replace a visible
     * non-urgent one and block later items.
     */
    public boolean urgent;

    public QuitItem() {}

    /**
     * The string id is resolved through the SDK's context, so that context must be available when
     * the item is built.
     */
    public QuitItem(int strId) {
      this(EnhanceSdk.getContext().getString(strId), null);
    }

    public QuitItem(int strId, View.OnClickListener sureListener) {
      this(EnhanceSdk.getContext().getString(strId), sureListener);
    }

    public QuitItem(CharSequence title, View.OnClickListener sureListener) {
      this(
          title,
          /* sureText= */ null,
          /* message= */ null,
          /* cancelText= */ null,
          sureListener,
          /* cancelListener= */ null);
    }

    public QuitItem(
        CharSequence title,
        CharSequence sureText,
        CharSequence message,
        CharSequence cancelText,
        View.OnClickListener sureListener,
        View.OnClickListener cancelListener) {
      this(
          title,
          sureText,
          message,
          cancelText,
          sureListener,
          cancelListener,
          /* cancelable= */ false);
    }

    public QuitItem(
        CharSequence title,
        CharSequence sureText,
        CharSequence message,
        CharSequence cancelText,
        View.OnClickListener sureListener,
        View.OnClickListener cancelListener,
        boolean cancelable) {
      this.title = title;
      this.message = message;
      this.sureText = sureText;
      this.cancelText = cancelText;
      this.sureListener = sureListener;
      this.cancelListener = cancelListener;
      this.cancelable = cancelable;
      urgent = false;
    }

    /**
     * Fluent setters change the item in place and return it, so they can be chained before show.
     */
    public final QuitItem withCancel(int strId, View.OnClickListener cancelListener) {
      cancelText = EnhanceSdk.getContext().getString(strId);
      this.cancelListener = cancelListener;
      return this;
    }

    /**
     * With a null listener the cancel button only dismisses the dialog.
     */
    public final QuitItem withCancelText(int strId) {
      withCancel(strId, /* cancelListener= */ null);
      return this;
    }

    public final QuitItem withSure(int strId, View.OnClickListener sureListener) {
      sureText = EnhanceSdk.getContext().getString(strId);
      this.sureListener = sureListener;
      return this;
    }

    /**
     * Default sure action: finishing is posted to the view's queue, so it runs after the click
     * handler (and dismiss) returns.
     */
    public static void finishActivity(View view) {
      if (view.getContext() instanceof Activity) {
        view.post(
            () -> {
              Activity activity = (Activity) view.getContext();
              if (!activity.isFinishing()) {
                activity.finish();
              }
            });
      }
    }

    /**
     * An item with neither title nor message is never posted, although rendering needs a non-empty
     * title.
     */
    public final void show() {
      if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(message)) {
        EventBusHolder.eventBus.post(this);
      }
    }
  }

  /**
   * True only for a visible, attached layout whose current item is urgent; a visible non-urgent
   * item counts as not showing.
   */
  public final boolean isShowing() {
    return layout != null
        && layout.getVisibility() == View.VISIBLE
        && ViewUtils.isAttached(layout)
        && current != null
        && current.urgent;
  }

  public final void dismiss() {
    if (layout != null) {
      layout.setVisibility(View.GONE);
    }
    if (current != null) {
      current.dismissed = true;
    }
    current = null;

    // The layout is already GONE here, so the queued item is rendered at once instead of being
    // queued again.
    if (!queue.isEmpty()) {
      QuitItem next = queue.remove(0);
      show(next);
    }
  }

  /**
   * Case by case: null or title-less items are ignored; with an urgent item on screen the new item
   * is dropped; with a non-urgent one visible a non-urgent item is queued and an urgent one
   * replaces it; otherwise it is shown.
   */
  public final void show(QuitItem item) {
    if (item == null) {
      return;
    }
    if (TextUtils.isEmpty(item.title)) {
      return;
    }
    if (isShowing()) {
      return;
    }
    if (layout.getVisibility() == View.VISIBLE && !item.urgent) {
      queue.add(item);
      return;
    }

    // Defaults are written into the item itself, so they stay if the item is shown again.
    if (TextUtils.isEmpty(item.sureText)) {
      item.sureText = EnhanceSdk.getContext().getString(R.string.gaming_quit_sure);
    }
    if (item.sureListener == null) {
      // default listener to finish parent activity
      item.sureListener = QuitItem::finishActivity;
    }

    current = item;

    titleText.setText(item.title);
    // With both texts the title line shows above the message; with only a title, e.g. message
    // null, the title goes to the message line and the title line is hidden.
    titleText.setVisibility(
        (TextUtils.isEmpty(item.title) || TextUtils.isEmpty(item.message))
            ? View.GONE
            : View.VISIBLE);
    messageText.setText(TextUtils.isEmpty(item.message) ? item.title : item.message);
    sureButton.setText(item.sureText);

    cancelButton.setText(item.cancelText);
    cancelButton.setVisibility(TextUtils.isEmpty(item.cancelText) ? View.GONE : View.VISIBLE);

    layout.setVisibility(View.VISIBLE);
    layout.bringToFront();
    // Taps outside the buttons close the dialog only for cancelable items; a non-cancelable one
    // ignores them.
    layout.setOnClickListener(
        v -> {
          if (item.cancelable) {
            dismiss();
          }
        });
    // dismiss runs first, so a queued item may already be on screen when cancelListener runs.
    cancelButton.setOnClickListener(
        v -> {
          dismiss();

          if (item.cancelListener != null) {
            item.cancelListener.onClick(v);
          }
        });
    // Same order as cancel; the default finishActivity posts its work, so finishing still happens
    // after the next item is shown.
    sureButton.setOnClickListener(
        v -> {
          dismiss();

          if (item.sureListener != null) {
            item.sureListener.onClick(v);
          }
        });
  }
}
