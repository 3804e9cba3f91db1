/*
 * Renders one key slot as a white centred label, a centred image and a delete button in its
 * top-end corner; bindItem fills it from a KeyMappingItem or, for null, hides all three children.
 * The constructor starts the view empty through set(false). A tap on the delete button goes to the
 * listener registered with setOnDeleteListener, which receives this slot rather than the button,
 * so one listener can serve several slots.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

import gaming.touch.ActivityUtils;

public class PlaceHolderKeyView extends FrameLayout implements View.OnClickListener {

    public TextView nameText;
    public AppCompatImageView iconImage;
    public AppCompatImageView deleteIcon;

    public OnClickListener deleteListener;

    public PlaceHolderKeyView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // Only the delete button takes clicks; the slot itself does not.
        setClickable(false);

        nameText = new TextView(context);
        nameText.setTextColor(Color.WHITE);
        nameText.setGravity(Gravity.CENTER);
        addView(nameText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        deleteIcon = new AppCompatImageView(context, null);
        deleteIcon.setOnClickListener(this);
        // The large start and bottom padding pushes the icon into the top-end corner of its 30dp
        // square, while the whole square stays tappable.
        deleteIcon.setPadding(ActivityUtils.dpToPx(14.0F), ActivityUtils.dpToPx(1.0F),
                ActivityUtils.dpToPx(1.0F), ActivityUtils.dpToPx(14.0F));
        deleteIcon.setImageResource(R.drawable.gaming_icon_delete_white_bg);
        addView(deleteIcon, new LayoutParams(ActivityUtils.dpToPx(30.0F),
                ActivityUtils.dpToPx(30.0F), Gravity.END | Gravity.TOP));

        iconImage = new AppCompatImageView(context, null);
        // Java runs field initializers before the constructor body, so iconWidth and iconHeight
        // already hold their pixel sizes here even though they are declared further down.
        addView(iconImage, new LayoutParams(iconWidth, iconHeight, Gravity.CENTER));


        set(false);
    }

    public final int iconWidth = ActivityUtils.dpToPx(18.0F);
    public final int iconHeight = ActivityUtils.dpToPx(27.0F);

    public void bindItem(KeyMappingItem item) {
        if (item != null) {
            iconImage.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.VISIBLE);

            String txt;
            // Items of any other type show their name unchanged; for type 10 the name is mapped
            // below, e.g. "button_a" becomes "A" and "button_lb" becomes "LB", while back and
            // start get an empty label.
            if (item.type() != 10) {
                txt = item.name;
            } else {
                // gamepad buttons: back and start show no text, the others their name without the prefix
                switch (item.name) {
                    case "button_back":
                    case "button_start":
                        ActivityUtils.dpToPx(27.0F);
                        ActivityUtils.dpToPx(18.0F);
                        txt = "";
                        break;
                    default:
                        txt = item.name.replace("button_", "").toUpperCase();
                        break;
                }
            }
            // Both branches clear the image, so only the text label ever shows content.
            if (!TextUtils.isEmpty(txt)) {
                iconImage.setImageDrawable(null);
                nameText.setText(txt);
            } else {
                iconImage.setImageDrawable(null);
                nameText.setText("");
            }

        } else {
            iconImage.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
            deleteIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (deleteListener != null) {
            deleteListener.onClick(this);
        }
    }

    public void set(KeyMappingItem item) {
        bindItem(item);
    }

    public void set(boolean isTouched) {
        // Binds null, which hides the label, image and delete button whatever isTouched is.
        bindItem(null);
    }

    public void setOnDeleteListener(OnClickListener listener) {
        deleteListener = listener;
    }
}
