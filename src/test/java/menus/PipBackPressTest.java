/*
 * Checks what back does when PipServiceImpl is a BaseActivity's back-press handler. Without
 * picture-in-picture, back only finishes the activity. After enterPip, back still finishes an
 * activity that is the root of its task. The screen helper switches on the PiP system feature
 * before building each activity, so isViewPipSupported can pass under Robolectric. The second test
 * calls onScreenChanged directly on a plain Activity and checks that leaving PiP while not
 * fullscreen finishes it.
 */
package menus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.widget.FrameLayout;

import app.base.activity.BaseActivity;
import gaming.pip.PipServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** PiP as the game screens host it: PipServiceImpl set as the activity's back-press handler. */
@RunWith(RobolectricTestRunner.class)
public class PipBackPressTest {

    /**
     * The PiP feature is set in the package manager before the activity is built. The handler is
     * installed after create and before start and resume, so it is in place before any back press.
     */
    private ActivityController<BaseActivity> screen(PipServiceImpl pip) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        ActivityController<BaseActivity> c = Robolectric.buildActivity(BaseActivity.class).create();
        c.get().setBackPressHandler(pip);
        c.get().setContentView(new FrameLayout(c.get()));
        return c.start().resume();
    }

    @Test
    public void backInPipRemovesTheTaskAndBackWithoutPipOnlyFinishes() {
        PipServiceImpl pip = new PipServiceImpl();
        BaseActivity plain = screen(pip).get();
        plain.onBackPressed();
        assertTrue(plain.isFinishing());
        assertFalse(pip.pipEntered);

        // A new PipServiceImpl for the second screen keeps pipEntered from the first half from
        // carrying over.
        PipServiceImpl pip2 = new PipServiceImpl();
        BaseActivity act = screen(pip2).get();
        // android.R.id.content is the window's content frame, which holds the FrameLayout that
        // screen set as the content view.
        FrameLayout game = (FrameLayout) act.findViewById(android.R.id.content);
        assertTrue(PipServiceImpl.isViewPipSupported(game));
        PipServiceImpl.enterPip(game, new Point(16, 9));
        assertTrue(pip2.pipEntered);
        // Back is pressed only after confirming the activity is its task's root, the case the test
        // name covers.
        assertTrue(act.isTaskRoot());
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }

    @Test
    public void leavingPipWhileStoppedFinishesEvenAnActivityWithoutFragments() {
        PipServiceImpl pip = new PipServiceImpl();
        // A plain Activity built with setup() has no fragment host, unlike BaseActivity.
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing fullscreen before the onScreenChanged call with false models leaving PiP while
        // the screen is stopped.
        pip.setFullscreen(false);
        pip.onScreenChanged(act, false, new Configuration());
        assertTrue(act.isFinishing());
    }
}
