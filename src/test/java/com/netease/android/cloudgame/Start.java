/*
 * Brings up the local API, gateway and push servers, then starts the launcher activity in the
 * orientation its manifest entry gives. It waits for the agreement dialog and hands the screen to
 * show, which prints the visible texts and renders the activity's window into a PNG, with the
 * dialog drawn centred on top. If the agreement is showing, its accept button is clicked and the
 * screen is written again to a second file. The file paths are relative to the working directory.
 */
package com.netease.android.cloudgame;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start on this machine: Robolectric is its host. It creates CGApp from the
 * manifest as Android would, launches the launcher activity, prints the texts on screen and
 * writes a picture of it to target/screen.png. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {
    /**
     * The class is loaded by name with Class.forName; asSubclass throws ClassCastException if it
     * is not an Activity.
     */
    static final String LAUNCHER = "com.netease.android.cloudgame.activity.HomeActivity";

    @Test
    public void start() throws Exception {
        // Shows which Application class Robolectric built from the manifest.
        System.out.println("Application: " + org.robolectric.RuntimeEnvironment.getApplication().getClass().getName());
        Class<? extends Activity> home = Class.forName(LAUNCHER).asSubclass(Activity.class);
        // The game's servers on this machine: the API, the game gateway its tickets name, and the push socket.
        com.netease.android.cloudgame.stub.ApiServer.start().gateway = com.netease.android.cloudgame.stub.GatewayServer.launch();
        com.netease.android.cloudgame.stub.PushServer.launch();
        // Android starts the launcher in the orientation that its manifest entry gives.
        android.content.pm.ActivityInfo info = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new android.content.ComponentName(org.robolectric.RuntimeEnvironment.getApplication(), home), 0);
        // Only sensor landscape is handled. Adding the land qualifier before the activity is built
        // makes it start in landscape.
        if (info.screenOrientation == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            org.robolectric.RuntimeEnvironment.setQualifiers("+land");
        }
        Activity a = Robolectric.buildActivity(home).setup().get();
        // The agreement is parsed off the UI thread and then shown on it.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Dialog agreement = ShadowDialog.getLatestDialog();
        // The first picture is taken whether or not a dialog appeared; with no dialog, only the
        // activity is drawn.
        View root = show(a, agreement, "target/screen.png");
        // Without a showing agreement there is nothing to accept, so the second phase is skipped.
        if (agreement == null || !agreement.isShowing()) return;
        // Second phase: the player accepts.
        agreement.findViewById(a.getResources().getIdentifier("uni_p_accept_btn", "id", a.getPackageName())).performClick();
        ShadowLooper.idleMainLooper();
        System.out.println("-- after accept --");
        show(a, null, "target/screen-accepted.png");
    }

    /**
     * Prints the visible texts under the activity's decor view and draws that view into a bitmap
     * of its own size. If the given dialog is showing, it is overlaid on top, and the result is
     * written to file as a PNG.
     */
    static View show(Activity a, Dialog dialog, String file) throws Exception {
        View root = a.getWindow().getDecorView();
        print(root);
        // The decor view must already be laid out, since createBitmap throws for a width or height
        // of zero.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        root.draw(c);
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            print(d);
            // The window manager sizes a dialog's window from its attributes within the screen,
            // centres it and dims what is behind.
            android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // The dialog's window is not laid out together with the activity's, so it is measured
            // here against the screen size.
            d.measure(spec(lp.width, root.getWidth()), spec(lp.height, root.getHeight()));
            if ((lp.flags & android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // dimAmount runs from 0 to 1 and becomes an alpha from 0 to 255: for example, 0.6
                // gives a black of alpha 153 over the screen.
                c.drawColor(android.graphics.Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            // Centres the dialog: a 300-wide dialog on a 360-wide screen starts at x 30.
            int left = (root.getWidth() - d.getMeasuredWidth()) / 2, top = (root.getHeight() - d.getMeasuredHeight()) / 2;
            d.layout(left, top, left + d.getMeasuredWidth(), top + d.getMeasuredHeight());
            // save and restore keep the translate from shifting anything drawn later.
            c.save();
            c.translate(left, top);
            d.draw(c);
            c.restore();
        }
        try (FileOutputStream o = new FileOutputStream(file)) {
            // Bitmap.compress ignores the quality for PNG, which is lossless.
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("Screen written to " + file);
        return root;
    }

    /**
     * Turns a window size attribute into a measure spec. A pixel size is capped at the screen, so
     * 500 on a 360 screen gives EXACTLY 360. MATCH_PARENT (-1) and WRAP_CONTENT (-2) both take the
     * screen size, WRAP_CONTENT as AT_MOST and MATCH_PARENT as EXACTLY.
     */
    static int spec(int size, int screen) {
        return View.MeasureSpec.makeMeasureSpec(size >= 0 ? Math.min(size, screen) : screen,
                size == ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY);
    }

    /**
     * Walks the view tree depth first, skipping any view that is not visible, together with its
     * children.
     */
    static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        try {
            // A view with a public field named layout that holds a Layout is printed from that
            // field; views without such a field throw here and are skipped.
            Object l = v.getClass().getField("layout").get(v);
            if (l instanceof android.text.Layout) System.out.println("text: " + ((android.text.Layout) l).getText());
        } catch (ReflectiveOperationException ignored) {
        }
        // An empty TextView prints nothing.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("text: " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
