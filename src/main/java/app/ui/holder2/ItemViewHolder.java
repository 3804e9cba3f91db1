/*
 * Holds the title, icon, detail and action views of one list item, passed in by the caller, as
 * final references.
 */
package app.ui.holder2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder {

  public final TextView titleView;
  public final ImageView iconView;
  public final TextView detailView;
  public final TextView actionView;

  public ItemViewHolder(View itemView, TextView title, ImageView icon, TextView detail, TextView action) {
    this.titleView = title;
    this.iconView = icon;
    this.detailView = detail;
    this.actionView = action;
  }

}
