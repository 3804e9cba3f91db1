/*
 * Type test used when building view paths, so that RecyclerView parents are treated specially.
 */
package app.track.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ViewGroupUtils {
    public static boolean isRecyclerView(View view) {
        return view instanceof RecyclerView;
    }
}
