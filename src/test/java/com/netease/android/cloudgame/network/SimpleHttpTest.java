/*
 * Exercises SimpleHttp against a local ApiServer. A POST to the reporter's path is parsed into
 * Answer, server error replies and an unreachable port reach the failure callbacks, and a started
 * ReporterImpl sends its report. Callbacks record results in AtomicReferences that the test thread
 * reads after polling with await. await idles the Robolectric main looper between sleeps, so
 * callbacks posted to the main thread can run. The looper each callback ran on is also captured,
 * so tests can require delivery on the main thread.
 */
package com.netease.android.cloudgame.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.stub.ApiServer;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.api.ApiPaths;

@RunWith(RobolectricTestRunner.class)
public class SimpleHttpTest {
    /**
     * The response type for these requests. The first test shows event and count filled from the
     * server's answer.
     */
    public static class Answer extends SimpleHttp.Response {
        String event;
        int count;
    }

    private ApiServer server;

    @Before
    public void startServer() {
        server = ApiServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls every 10 ms for up to 5000 ms. Each pass idles the main looper before sleeping,
     * because callbacks posted there would otherwise never run while this thread waits.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(10)) {
            // Fails with "timed out" once the deadline passes, so a missing callback cannot hang
            // the test.
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    private SimpleHttp.PostRequest<Answer> report(String body, AtomicReference<Answer> ok, AtomicReference<String> failed,
                                                  AtomicReference<Looper> looper) {
        // Created as an anonymous subclass, so its generic superclass records Answer at runtime.
        SimpleHttp.PostRequest<Answer> request = new SimpleHttp.PostRequest<Answer>(ApiPaths.getUrl(ReporterImpl.REPORT_PATH)) {};
        request.body = body;
        // Tests wait on the looper reference, which either callback sets, so one await covers both
        // success and failure.
        request.successCallback = answer -> { looper.set(Looper.myLooper()); ok.set(answer); };
        request.failCallback = (code, msg) -> { looper.set(Looper.myLooper()); failed.set(code + " " + msg); };
        return request;
    }

    @Test
    public void answerIsParsedIntoTheRequestTypeOnTheMainThread() throws Exception {
        AtomicReference<Answer> ok = new AtomicReference<>();
        AtomicReference<String> failed = new AtomicReference<>();
        AtomicReference<Looper> looper = new AtomicReference<>();
        // Uses the instance enqueue; the next test uses the static Request.enqueue for the same
        // path.
        SimpleHttp.instance.enqueue(report("{\"event\":\"mini_menu\"}", ok, failed, looper));
        await(() -> looper.get() != null);
        assertNull(failed.get());
        assertEquals("mini_menu", ok.get().event);
        // The count of 1 comes from the server's answer; the request body only has event.
        assertEquals(1, ok.get().count);
        assertSame(Looper.getMainLooper(), looper.get());
    }

    @Test
    public void errorStatusReachesTheFailureCallbackWithTheServersErrcode() throws Exception {
        AtomicReference<Answer> ok = new AtomicReference<>();
        AtomicReference<String> failed = new AtomicReference<>();
        AtomicReference<Looper> looper = new AtomicReference<>();
        // A body with no event: the server answers 400 and its message.
        SimpleHttp.Request.enqueue(report("{\"level\":\"normal\"}", ok, failed, looper));
        await(() -> looper.get() != null);
        assertNull(ok.get());
        // The failCallback in report joins the code and the message with a space, so the result
        // reads "400 " followed by the server's message.
        assertEquals("400 a report is a JSON object with an event", failed.get());
        assertSame(Looper.getMainLooper(), looper.get());
    }

    @Test
    public void errorAnswerWithANullErrmsgStillReachesTheFailureCallback() throws Exception {
        // the server's error shape with no message: the failure callback gets the status code
        server.route(ReporterImpl.REPORT_PATH, (call, s) -> ApiServer.Reply.error(503, 503, null));
        AtomicReference<Answer> ok = new AtomicReference<>();
        AtomicReference<String> failed = new AtomicReference<>();
        AtomicReference<Looper> looper = new AtomicReference<>();
        SimpleHttp.instance.enqueue(report("{\"event\":\"mini_menu\"}", ok, failed, looper));
        await(() -> looper.get() != null);
        assertNull(ok.get());
        // Only the code prefix is checked, because the message part is whatever SimpleHttp puts in
        // place of the null errmsg.
        assertTrue(failed.get(), failed.get().startsWith("503 "));
    }

    @Test
    public void unreachableServerFailsWithNetworkCode() throws Exception {
        int closedPort;
        // Binding port 0 picks a free port. Closing the socket right away leaves a port that
        // nothing listens on, so the request cannot connect.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        AtomicReference<String> failed = new AtomicReference<>();
        SimpleHttp.GetRequest<Answer> request = new SimpleHttp.GetRequest<Answer>("http://localhost:" + closedPort + "/api/v2/games/g1") {};
        // Listens through onError, which must receive SimpleHttp.CODE_NETWORK when the connection
        // fails.
        request.onError = (code, msg) -> failed.set(String.valueOf(code));
        SimpleHttp.instance.enqueue(request);
        await(() -> failed.get() != null);
        assertEquals(String.valueOf(SimpleHttp.CODE_NETWORK), failed.get());
    }

    @Test
    public void startedReporterSendsReportsToTheServer() throws Exception {
        ReporterImpl reporter = new ReporterImpl();
        // The reporter is started before it reports. The sent JSON must carry event client_error,
        // level urgent, and the code merged into the given params.
        reporter.start();
        reporter.reportClientError(1006, Collections.singletonMap("region", "r1"));
        await(() -> !server.callsTo(ReporterImpl.REPORT_PATH).isEmpty());
        JsonObject sent = server.callsTo(ReporterImpl.REPORT_PATH).get(0).json();
        assertEquals("client_error", sent.get("event").getAsString());
        assertEquals("urgent", sent.get("level").getAsString());
        assertEquals(1006, sent.getAsJsonObject("params").get("code").getAsInt());
        assertEquals("r1", sent.getAsJsonObject("params").get("region").getAsString());
        // Quits the reporter's handler thread so it does not outlive the test.
        reporter.handlerThread.quit();
    }
}
