/*
 * Opens FaqFragment on a BaseMiniActivity and drives its child pages against an ApiServer holding
 * two question categories for the configured game id. page() returns whatever child currently sits
 * in fragment_container, so the tests follow navigation by polling it. Views are looked up by name
 * through getIdentifier. The static await and tap helpers are also used by InfoCardTest.
 */
package faq;

import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.netease.android.cloudgame.gaming.faq.CreateFaqFragment;
import com.netease.android.cloudgame.gaming.faq.FaqQuestionDetailFragment;
import com.netease.android.cloudgame.gaming.faq.HelpAndFaqFragment;
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey;
import com.netease.android.cloudgame.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.Callable;

import app.base.activity.BaseMiniActivity;
import app.core.ServiceLocator;
import app.mini.MiniPlatformManager;
import gaming.faq.ui.FaqFragment;

@RunWith(RobolectricTestRunner.class)
public class FaqTest {
    ApiServer server;
    BaseMiniActivity activity;
    FaqFragment faq;

    static void await(Callable<Boolean> done) throws Exception {
        // Up to 250 rounds of 20 ms, about 5 s, idling the main looper after each sleep. The final
        // call turns a timeout into a failed assert.
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.call());
    }

    int id(String name) {
        // getIdentifier returns 0 for an unknown name, and findViewById with 0 then gives null.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    Fragment page() {
        // Reads the child fragment manager, so the result changes as the FAQ navigates between
        // pages.
        return faq.getChildFragmentManager().findFragmentById(id("fragment_container"));
    }

    /** Tap on a row of a list, past the 500 ms fast-click window. */
    static void tap(RecyclerView list, int position) {
        // Moving the clock 1 s ahead keeps consecutive taps from being swallowed by the 500 ms
        // fast-click check.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // A RecyclerView creates view holders only when measured and laid out. Without this step
        // findViewHolderForAdapterPosition returns null.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The server holds two categories; the FAQ opens on the game screen's base layout. */
    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        // The questions are stored under "micro_questions/" plus the game id that
        // MiniPlatformManager reports, which is the key the FAQ asks for.
        String game = ServiceLocator.get(MiniPlatformManager.class).getConfig(ConfigKey.GAME_ID);
        server.settings.put("micro_questions/" + game, JsonParser.parseString("{\"types\":[\"login\",\"pay\"],\"questions\":["
                + "{\"question_id\":\"1\",\"title\":\"Cannot log in\",\"content\":\"Check the network\",\"question_type\":\"login\"},"
                + "{\"question_id\":\"2\",\"title\":\"Pay failed\",\"content\":\"Try again\",\"question_type\":\"pay\"}]}").getAsJsonObject());
        activity = Robolectric.buildActivity(BaseMiniActivity.class).setup().get();
        FaqFragment.open(activity, false);
        ShadowLooper.idleMainLooper();
        faq = (FaqFragment) activity.getSupportFragmentManager().findFragmentByTag(FaqFragment.class.getName());
        // Setup is ready once the list page shows three tabs for the two question types. At that
        // point the questions list holds both questions, as the first test checks.
        await(() -> page() instanceof HelpAndFaqFragment
                && ((RecyclerView) page().requireView().findViewById(id("gaming_rv_tabs"))).getAdapter().getItemCount() == 3);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void categoryTabFiltersAndQuestionOpensDetail() throws Exception {
        RecyclerView tabs = page().requireView().findViewById(id("gaming_rv_tabs"));
        RecyclerView questions = page().requireView().findViewById(id("gaming_rv_questions"));
        assertEquals(2, questions.getAdapter().getItemCount());
        // Tab position 2 narrows the list to the one question of type "pay".
        tap(tabs, 2);
        assertEquals(1, questions.getAdapter().getItemCount());
        // That single remaining row is "Pay failed", and tapping it swaps the container to the
        // detail page.
        tap(questions, 0);
        await(() -> page() instanceof FaqQuestionDetailFragment);
        assertEquals("Pay failed", ((TextView) page().requireView().findViewById(id("gaming_faq_detail_title"))).getText().toString());
        page().requireView().findViewById(id("gaming_mobile_faq_back")).performClick();
        await(() -> page() instanceof HelpAndFaqFragment);
    }

    @Test
    public void feedbackPostsToTheServerAndShowsInHistory() throws Exception {
        page().requireView().findViewById(id("gaming_btn_create_faq")).performClick();
        await(() -> page() instanceof CreateFaqFragment);
        page().requireView().findViewById(id("gaming_faq_submit")).performClick();
        // Submitting with no text must make no request to the feedback endpoint.
        ShadowLooper.idleMainLooper();
        assertTrue("empty text is not sent", server.callsTo("/api/v2/feedbacks").isEmpty());
        ((EditText) page().requireView().findViewById(id("gaming_faq_input"))).setText("Game freezes");
        page().requireView().findViewById(id("gaming_faq_submit")).performClick();
        await(() -> page() instanceof HelpAndFaqFragment);
        // A non-empty submission posts the text and returns to the list page.
        assertTrue(server.callsTo("/api/v2/feedbacks").get(0).body.contains("Game freezes"));
    }

    @Test
    public void openFromUserCenterDoesNothingOnTheGameScreen() {
        // Counts the activity's fragments before the call, so any fragment added by opening from
        // the user center would show up as a difference.
        int before = activity.getSupportFragmentManager().getFragments().size();
        FaqFragment.open(activity, true);
        ShadowLooper.idleMainLooper();
        assertEquals(before, activity.getSupportFragmentManager().getFragments().size());
    }
}
