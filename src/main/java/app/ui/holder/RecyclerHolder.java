/*
 * Holds a frame container and the RecyclerView list inside it, both assigned once in the
 * constructor.
 */
package app.ui.holder;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerHolder {
    public final FrameLayout container;
    public final RecyclerView list;

    public RecyclerHolder(
            FrameLayout container,
            RecyclerView list) {
        this.container = container;
        this.list = list;
    }
}
