/*
 * Builds a view's path from the bottom up, prepending one segment per ancestor until the parent is
 * no longer a ViewGroup.
 */
package app.track.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Path of a view from its root, one "ClassName[index]" segment per level joined by "/"; inside
 * an AdapterView or RecyclerView the index is the item position, so configs can match rows by
 * regex, e.g. ".../RecyclerView[0]/LinearLayout\[\d+\]/TextView[1]".
 */
public class ViewPathUtils {

    public static String getPath(View view) {
        StringBuilder path = new StringBuilder();
        View child = view;
        while (child != null) {
            int index = 0;
            // The walk ends at a view whose parent is not a ViewGroup, such as the window root;
            // that segment gets index 0 and no leading slash.
            ViewGroup parent = child.getParent() instanceof ViewGroup ? (ViewGroup) child.getParent() : null;
            // List items use their adapter position, so the same row matches after recycling; the
            // index is -1 when no position is found.
            if (parent instanceof AdapterView) {
                index = ((AdapterView<?>) parent).getPositionForView(child);
            } else if (ViewGroupUtils.isRecyclerView(parent)) {
                index = getPosition(child, (RecyclerView) parent);
            } else if (parent != null) {
                index = parent.indexOfChild(child);
            }
            // A FrameLayout root whose second child is a TextView gives
            // FrameLayout[0]/TextView[1].
            path.insert(0, (parent != null ? "/" : "") + child.getClass().getSimpleName() + "[" + index + "]");
            child = parent;
        }
        return path.toString();
    }

    /** Adapter position of a direct child of the RecyclerView, or -1. */
    public static int getPosition(View child, RecyclerView recyclerView) {
        return recyclerView.getChildAdapterPosition(child);
    }
}
