/*
 * Logs each overridden fragment lifecycle callback under the tag FragmentLifecycle, using the
 * fragment's toString text. It keeps no state and changes no fragment. It receives calls only
 * after it is registered on a FragmentManager. Child fragments are covered only if registration is
 * recursive.
 */
package app.lifecycle

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.log.Logger2

class FragmentLifecycleLogger : FragmentManager.FragmentLifecycleCallbacks() {
    override fun onFragmentActivityCreated(
        fm: FragmentManager,
        f: Fragment,
        savedInstanceState: Bundle?
    ) {
        Logger2.info("FragmentLifecycle", "onFragmentActivityCreated $f")
    }

    override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
        Logger2.info("FragmentLifecycle", "onFragmentAttached $f")
    }

    override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
        Logger2.info("FragmentLifecycle", "onFragmentCreated $f")
    }

    /**
     * Logged after the fragment's onDestroy; onFragmentDetached for the same fragment follows
     * later.
     */
    override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
        Logger2.info("FragmentLifecycle", "onFragmentDestroyed $f")
    }

    override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
        Logger2.info("FragmentLifecycle", "onFragmentDetached $f")
    }

    override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
        Logger2.info("FragmentLifecycle", "onFragmentPaused $f")
    }

    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
        Logger2.info("FragmentLifecycle", "onFragmentResumed $f")
    }

    /**
     * outState is left untouched, so this hook adds nothing to the saved state.
     */
    override fun onFragmentSaveInstanceState(fm: FragmentManager, f: Fragment, outState: Bundle) {
        Logger2.info("FragmentLifecycle", "onFragmentSaveInstanceState $f")
    }

    override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
        Logger2.info("FragmentLifecycle", "onFragmentStarted $f")
    }

    override fun onFragmentStopped(fm: FragmentManager, f: Fragment) {
        Logger2.info("FragmentLifecycle", "onFragmentStopped $f")
    }

    /**
     * Only the fragment is logged; the created view v and savedInstanceState are ignored.
     */
    override fun onFragmentViewCreated(
        fm: FragmentManager,
        f: Fragment,
        v: View,
        savedInstanceState: Bundle?
    ) {
        Logger2.info("FragmentLifecycle", "onFragmentViewCreated $f")
    }

    /**
     * For the same fragment this comes before onFragmentDestroyed, because the view is torn down
     * before the fragment itself.
     */
    override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
        Logger2.info("FragmentLifecycle", "onFragmentViewDestroyed $f")
    }
}
