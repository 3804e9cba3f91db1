/*
 * Shows up to four text choices in the layout's four item views and keeps at most one of them
 * highlighted with a theme-coloured background. Items may be given before or after inflation:
 * setItems fills the views if they already exist, and onFinishInflate fills them from items set
 * earlier. A click records the index, re-highlights and notifies the listener. While disabled, the
 * view ignores clicks and highlights nothing, but it keeps selectIndex.
 */
package com.telderex.micro.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telderex.micro.R;
import com.telderex.micro.theme.ThemeColors;
import com.telderex.micro.tools.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ChooseView extends LinearLayout implements View.OnClickListener {

	public ChooseView(Context context) {
		this(context, null);
	}

	public ChooseView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChooseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	/**
	 * defStyleRes is dropped; this constructor forwards to the three-argument one.
	 */
	public ChooseView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		this(context, attrs, defStyle);
	}

	/**
	 * -1 means nothing is selected; highlightItem(-1) matches no view, so every view gets the
	 * normal background.
	 */
	public int selectIndex = -1;
	public List<CharSequence> items;
	public List<TextView> itemViews;

	public boolean enabled = true;
	public OnItemSelectListener listener;

	public final void initialize() {
		LogUtil.d("ChooseView", "initialize");
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		LogUtil.d("ChooseView", "onFinishInflate");
		// List order fixes the indexes 0 to 3 that onClick and highlightItem use.
		itemViews = new ArrayList<TextView>();
		itemViews.add(((TextView) findViewById(R.id.first_item)));
		itemViews.add(((TextView) findViewById(R.id.second_item)));
		itemViews.add(((TextView) findViewById(R.id.third_item)));
		itemViews.add(((TextView) findViewById(R.id.forth_item)));

		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				TextView itemView = itemViews.get(i);
				itemView.setOnClickListener(this);
				itemView.setVisibility(View.VISIBLE);
				itemView.setText(items.get(i));
			}
		}
		// Applies a selection made before inflation.
		highlightItem(selectIndex);
	}

	public final void highlightItem(int index) {
		if (itemViews != null) {
			for (int i = 0; i < itemViews.size(); i++) {
				TextView itemView = itemViews.get(i);
				if (itemView != null) {
					if (index == i) {
						// highlight it
						itemView.setBackground(getThemeDrawable());
					} else {
						itemView.setBackgroundResource(R.drawable.yike_ic_float_choose_normal);
					}
				}
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// Disabling clears the highlight without losing selectIndex, so enabling shows it again.
		highlightItem(enabled ? selectIndex : -1);
	}

	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
		highlightItem(selectIndex);
	}

	@Override
	public void onClick(View v) {
		if (!enabled) {
			return;
		}

		if (v.getId() == R.id.first_item || v.getId() == R.id.second_item
				|| v.getId() == R.id.third_item || v.getId() == R.id.forth_item) {
			int[] resId = new int[] { R.id.first_item, R.id.second_item, R.id.third_item,
					R.id.forth_item };
			int id = v.getId();
			// Example: a click on third_item matches resId[2], so index is 2; the id check above
			// means the default 0 is never kept for an unmatched view.
			int index = 0;
			for (int i = 0; i < resId.length; i++) {
				if (id == resId[i]) {
					index = i;
					break;
				}
			}

			this.selectIndex = index;
			highlightItem(this.selectIndex);
			if (listener != null) {
				listener.onItemSelected(this, index);
			}
		}
	}

	public void setItems(List<CharSequence> items) {
		// More than four items throws IllegalArgumentException; null is stored without touching
		// the views.
		if (items != null && items.size() > 4) {
			throw new IllegalArgumentException("Most items is four!!");
		}
		this.items = items;
		if (itemViews != null && itemViews.size() == 4 && this.items != null) {
			for (int i = 0; i < this.items.size(); i++) {
				TextView itemView = itemViews.get(i);
				itemView.setOnClickListener(this);
				itemView.setVisibility(View.VISIBLE);
				itemView.setText(items.get(i));
			}
		}
	}

	public void setOnItemSelectListener(OnItemSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * 选中的item index回调监听
	 *
	 */
	public interface OnItemSelectListener {
		public void onItemSelected(View view, int index);
	}

	private Drawable getThemeDrawable() {
		// The resource must be a GradientDrawable; its fill is set to the current theme colour on
		// each highlight.
		GradientDrawable gradientDrawable = (GradientDrawable) getContext().getResources().getDrawable(
				R.drawable.yike_ic_float_choose_hightlight_bg);
		gradientDrawable.setColor(ThemeColors.getThemeColor(getContext()));
		return gradientDrawable;
	}
}
