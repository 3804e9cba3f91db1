/*
 * Click listener that finishes the activity hosting the request's fragment, whatever view was
 * clicked.
 */
package app.mobile;

import android.view.View;

public final class FragmentExitClickListener implements View.OnClickListener {

    public final FragmentHangUpQuitRequest owner ;

    public FragmentExitClickListener(FragmentHangUpQuitRequest owner) {
        this.owner = owner ;
    }

    @Override
    public final void onClick(View v) {
        // Goes through activityOf to reach the fragment's host activity.
        MobileGamingFragment.activityOf(owner.fragment).finish();
    }
}
