/*
 * Opens WebViewActivity with a local page URL as the intent data and the IS_TWO_BACK extra, then
 * checks how Back behaves with and without that extra.
 */
package com.telderex.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.telderex.micro.activities.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The micro SDK's web page: full screen page from the intent URL, Back twice to leave. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private WebViewActivity open(boolean twoBack) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .setData(Uri.parse("http://localhost/page")).putExtra(WebViewActivity.IS_TWO_BACK, twoBack);
        // setup runs create, start and resume, so the activity is live when Back is pressed.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void backTwiceLeaves() {
        WebViewActivity activity = open(true);
        activity.onBackPressed();
        // With IS_TWO_BACK, the first Back only shows a toast and keeps the page open; the second
        // one finishes it.
        assertFalse(activity.isFinishing());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backLeavesAtOnceWithoutTwoBack() {
        WebViewActivity activity = open(false);
        // Without the extra, a single Back finishes at once.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
