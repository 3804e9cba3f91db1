/*
 * Exposes a key view's item and View, and lets callers forward touch events into it.
 */
package app.gaming.keyview;

import android.view.MotionEvent;
import android.view.View;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

public interface KeyItemView {

    KeyMappingItem get();

    View getView();

    void forwardTouch(MotionEvent event);
}
