/*
 * HTTP response listener that ignores the response and runs the stored task, if there is one, each
 * time onResponse is called.
 */
package app.gaming;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class RunOnResponse implements SimpleHttp.ResponseListener<SimpleHttp.Response> {
    public final Runnable task;

    public RunOnResponse(Runnable task) {
        this.task = task;
    }

    @Override
    public final void onResponse(final SimpleHttp.Response response) {
        Runnable runnable = this.task;
        if (runnable != null) {
            runnable.run();
        }
    }
}
