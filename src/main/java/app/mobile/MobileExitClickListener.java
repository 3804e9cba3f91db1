/*
 * Click listener that finishes the activity held by its MobileHangUpQuitRequest, whatever view was
 * clicked.
 */
package app.mobile;

import android.view.View;

public final class MobileExitClickListener implements View.OnClickListener {

    public final MobileHangUpQuitRequest owner ;

    public MobileExitClickListener(MobileHangUpQuitRequest owner) {
        this.owner = owner ;
    }

    @Override
    public final void onClick(View v) {
        owner.activity.finish();
    }
}
