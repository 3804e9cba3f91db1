/*
 * Robolectric checks of MessageDialog: the sure listener runs once and the dialog closes, and a
 * dialog with no message text never shows.
 */
package com.netease.android.cloudgame.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.dialog.MessageDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {
    @Test
    public void sureRunsOnceAndDismisses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MessageDialog dialog = new MessageDialog(activity);
        AtomicInteger clicks = new AtomicInteger();
        dialog.messageText = "play on?";
        dialog.sureListener = v -> clicks.incrementAndGet();
        dialog.show();
        assertTrue(dialog.isShowing());
        // The second click comes after the first one has dismissed the dialog. It does not reach
        // the listener again, so the count stays at 1.
        dialog.sureButton.performClick();
        dialog.sureButton.performClick();
        assertEquals(1, clicks.get());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emptyMessageShowsNothing() {
        MessageDialog dialog = new MessageDialog(Robolectric.buildActivity(Activity.class).setup().get());
        // messageText is never set, and show() leaves the dialog hidden.
        dialog.show();
        assertFalse(dialog.isShowing());
    }
}
