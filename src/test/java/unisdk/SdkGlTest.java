/*
 * Checks the share channel SdkGl through the calls its host makes: construct it with the
 * application context, set APPID, set a share listener, then init. GLAPIFactory's static
 * glInstalled flag decides whether the target app counts as installed, and its static sent list
 * records every request, so host() resets both before each test. Init codes and share results
 * collect in plain lists that the assertions read right after the calls, with no waiting.
 */
package unisdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.godlikeshare.GLAPIFactory;
import com.netease.godlikeshare.GLPictureMessage;
import com.netease.godlikeshare.GLTextMessage;
import com.netease.godlikeshare.GLWebpageMessage;
import com.netease.godlikeshare.SendMessageToGL;
import com.netease.ntunisdk.SdkGl;
import com.netease.ntunisdk.base.ShareInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The "glsdk" channel as the UniSDK host runs it: create with a context, init, then share to GodLike. */
@RunWith(RobolectricTestRunner.class)
public class SdkGlTest {
    /**
     * Codes passed to the init callback, in order.
     */
    private final List<Integer> initCodes = new ArrayList<>();
    /**
     * Results passed to the share listener; in these tests it hears only failures.
     */
    private final List<Boolean> shareResults = new ArrayList<>();
    private SdkGl sdk;

    /** The tiny host: loads the plug-in with the app id and listens for its share results. */
    @Before
    public void host() {
        GLAPIFactory.glInstalled = false;
        GLAPIFactory.sent.clear();
        sdk = new SdkGl(RuntimeEnvironment.getApplication());
        sdk.setPropStr("APPID", "gl-app");
        sdk.setShareListener(shareResults::add);
        sdk.init(initCodes::add);
    }

    /**
     * Every ShareInfo carries the text "hello"; only its type and channel differ.
     */
    private static ShareInfo info(String type, int channel) {
        ShareInfo s = new ShareInfo();
        s.setType(type);
        s.setShareChannel(channel);
        s.setText("hello");
        return s;
    }

    @Test
    public void initFinishesThroughListener() {
        // init reports a single code 0, even though the target app is not installed.
        assertEquals(Arrays.asList(0), initCodes);
        assertFalse(sdk.hasPlatform("GodLike"));
    }

    @Test
    public void sharesTextPictureAndWebpageWhenInstalled() {
        GLAPIFactory.glInstalled = true;
        assertTrue(sdk.hasPlatform("GodLike"));
        // Channel 124 sends with scene 0.
        sdk.share(info("TYPE_TEXT_ONLY", 124));
        ShareInfo pic = info("TYPE_IMAGE", 125);
        // The image field holds several paths joined by ";".
        pic.setImage("/a.png;/b.png");
        sdk.share(pic);
        ShareInfo link = info("TYPE_LINK", 125);
        link.setLink("http://localhost/page");
        link.setTitle("T");
        link.setDesc("D");
        sdk.share(link);

        List<SendMessageToGL.Req> sent = GLAPIFactory.sent;
        assertEquals(3, sent.size());
        assertEquals("hello", ((GLTextMessage) sent.get(0).message).text);
        assertEquals(0, sent.get(0).scene);
        GLPictureMessage p = (GLPictureMessage) sent.get(1).message;
        // The image string is split into a list of paths and no image data is set; the text
        // travels with the picture, and channel 125 gives scene 1.
        assertEquals(Arrays.asList("/a.png", "/b.png"), p.imagesPath);
        assertNull(p.imagesData);
        assertEquals("hello", p.text);
        assertEquals(1, sent.get(1).scene);
        GLWebpageMessage w = (GLWebpageMessage) sent.get(2).message;
        assertArrayEquals(new String[] {"http://localhost/page", "T", "D", "hello"},
                new String[] {w.webpageUrl, w.title, w.description, w.content});
        // Successful sends do not call the share listener.
        assertTrue(shareResults.isEmpty());
    }

    @Test
    public void shareFailsWhenGodLikeNotInstalled() {
        sdk.share(info("TYPE_TEXT_ONLY", 124));
        sdk.share(null);
        // Both a share with the app missing and a null ShareInfo report false, and neither sends
        // anything.
        assertEquals(Arrays.asList(false, false), shareResults);
        assertTrue(GLAPIFactory.sent.isEmpty());
    }
}
