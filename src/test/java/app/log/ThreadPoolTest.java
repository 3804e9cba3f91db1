/*
 * Checks two background helpers under Robolectric. ThreadPool.execute must run its task on a
 * thread other than the test's, then run its second runnable on the main looper. An AsyncExecutor
 * job that throws must hand the exception to onFailure, where Logger2.error writes it under the
 * "Upload" tag. Both tests wait by sleeping and idling the main looper, because the results are
 * posted there.
 */
package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import app.async.AsyncExecutor;
import app.core.common.thread.ThreadPool;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ThreadPoolTest {

    @Test
    public void runsOffTheMainThreadAndPostsBack() throws Exception {
        AtomicReference<Thread> worker = new AtomicReference<>();
        AtomicReference<Looper> done = new AtomicReference<>();
        CountDownLatch ran = new CountDownLatch(1);
        ThreadPool.execute("upload-log", () -> { worker.set(Thread.currentThread()); ran.countDown(); },
                () -> done.set(Looper.myLooper()));
        // The latch only proves that the task ran; the completion runnable is posted and needs the
        // looper idled below.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertNotSame(Thread.currentThread(), worker.get());
        // This allows up to 50 passes of 20 ms, about a second, and the completion runnable only
        // runs when the main looper is idled.
        for (int i = 0; i < 50 && done.get() == null; i++) { Thread.sleep(20); ShadowLooper.idleMainLooper(); }
        assertSame(Looper.getMainLooper(), done.get());
    }

    @Test
    public void asyncJobFailureReachesCallbackAndLog() throws Exception {
        AtomicReference<Throwable> failed = new AtomicReference<>();
        AsyncExecutor.execute(() -> { throw new java.io.IOException("no network"); }, new AsyncExecutor.Callback<Object>() {
            @Override public void onSuccess(Object result) { }
            @Override public void onFailure(Throwable error) { failed.set(error); Logger2.error("Upload", error); }
        });
        // The failure callback is posted, so it is seen only after the main looper is idled; this
        // loop also gives up after about a second.
        for (int i = 0; i < 50 && failed.get() == null; i++) { Thread.sleep(20); ShadowLooper.idleMainLooper(); }
        assertEquals("no network", failed.get().getMessage());
        // ShadowLog keeps messages by tag, and the assertion expects the logged text to hold the
        // exception's type and message.
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("Upload").get(0);
        assertTrue(item.msg.contains("java.io.IOException: no network"));
    }
}
