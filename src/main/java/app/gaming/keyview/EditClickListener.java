/*
 * Click handler for key views in edit mode. It passes the clicked view to onViewSelected only when
 * the provider is a VirtualKeyMouseJoyPadView, and does nothing for any other provider, null
 * included.
 */
package app.gaming.keyview;

import android.view.View;

import com.netease.android.cloudgame.gaming.Input.VirtualKeyMouseJoyPadView;

/** A click on a key view in edit mode selects it in the layout being edited. */
public final class EditClickListener implements View.OnClickListener {
    public final HalfScreenProvider provider;

    public EditClickListener(HalfScreenProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onClick(View view) {
        if (provider instanceof VirtualKeyMouseJoyPadView) {
            ((VirtualKeyMouseJoyPadView) provider).onViewSelected(view);
        }
    }
}
