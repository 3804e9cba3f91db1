/*
 * Adapts a spinner of strings for the key edit panel, with the closed view and every drop-down row
 * styled by bindItemView: the row at the spinner's selected position is green and the rest are
 * grey, and only the first drop-down row shows an arrow.
 */
package gaming.menu.keymap.edit;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.netease.android.cloudgame.gaming.R;

public class KeyHelpSpinnerAdapter extends ArrayAdapter<String> {
  public final Spinner spinner;

  public KeyHelpSpinnerAdapter(Spinner items) {
    // Rows are inflated from the spinner item layout, and each string goes into its text_view.
    super(items.getContext(), R.layout.gaming_view_keyboard_edit_spinner_item, R.id.text_view);
    this.spinner = items;
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    View view = super.getDropDownView(position, convertView, parent);
    bindItemView(view, true, position);
    return view;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = super.getView(position, convertView, parent);
    bindItemView(view, false, position);
    return view;
  }

  public final void bindItemView(View view, boolean isDropDown, int position) {
    if (view == null) {
      return;
    }
    // A ViewHolder is built from the row whenever the view carries no holder tag, and it finds the
    // text and arrow views by id.
    ViewHolder holder = (ViewHolder) view.getTag();
    if (holder == null) {
      holder = new ViewHolder(view);
      // The arrow closes the drop-down by sending a back key press to its window
      holder.arrow.setOnClickListener(v -> {
        View root = v.getRootView();
        // The check limits this to the popup, so a row whose root is the spinner's own window
        // sends no key.
        if (root != spinner.getRootView()) {
          KeyEvent keyDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
          root.dispatchKeyEvent(keyDown);
          KeyEvent keyUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
          root.dispatchKeyEvent(keyUp);
        }
      });
    }
    // For example, with item 2 selected, binding position 2 gives green text and positions 0 and 1
    // give grey.
    boolean selected = spinner.getSelectedItemPosition() == position;
    int textColor = ContextCompat.getColor(getContext(),
        selected ? R.color.cloud_game_green : R.color.cloud_game_text_info_grey
    );
    holder.text.setTextColor(textColor);
    holder.arrow.setVisibility(isDropDown && position == 0 ? View.VISIBLE : View.GONE);
  }

  public static class ViewHolder {
    public TextView text;
    public ImageView arrow;

    public ViewHolder(View view) {
      text = view.findViewById(R.id.text_view);
      arrow = view.findViewById(R.id.arrow_view);
    }
  }
}
