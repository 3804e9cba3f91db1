/*
 * Every report method funnels into reportUserV2, which builds the event, lowercase level, params
 * and creation time into a JSON body and wraps it in a POST. With no handler or queue yet, the
 * request goes straight to SimpleHttp unless stopped is set. After start, it joins reportQueue,
 * and a task posted to the reporter thread drains the whole queue in order.
 */
package com.netease.android.cloudgame.enhance.analysis;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.google.gson.Gson;
import com.netease.android.cloudgame.network.SimpleHttp;

import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

import app.api.ApiPaths;
import app.permission.report.ReportSink;
import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Sends user actions and client errors to the server's report API through SimpleHttp. Each report
 * is one POST of {event, level, params, time}. Once {@link #start()} has made the reporter thread,
 * reports wait in reportQueue (URGENT ones at the front) and that thread sends them; before that
 * they go straight to SimpleHttp. After a stop (logout) reports are dropped until the next start.
 */
public class ReporterImpl implements ReportSink {
    public static final String REPORT_PATH = "/api/v2/reports";

    public final String TAG = "Reporter";
    public final String tag = TAG;
    public volatile boolean idle = true;
    /** Set on logout: pending reports are dropped and new ones wait for the next start. */
    public volatile boolean stopped;
    public volatile HandlerThread handlerThread;
    public volatile Handler handler;
    /** Reports waiting for the reporter thread; URGENT ones go to the front. */
    public volatile Deque<SimpleHttp.Request<?>> reportQueue;
    /** Gets the failures of report requests. */
    public volatile SimpleHttp.FailCallback reportCallback;
    /** Headers of the batched RTC stats requests. */
    public final Lazy<Map<String, String>> sigmaNetworkHeaders = LazyKt.lazy(() -> {
        Map<String, String> map = new HashMap<>();
        map.put("Content-Type", "application/json");
        return map;
    });

    public synchronized void start() {
        // Because start is synchronized and returns once a handler exists, repeated or concurrent
        // calls make only one thread and one queue.
        if (handler != null) {
            return;
        }
        handlerThread = new HandlerThread("reporter");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        reportQueue = new LinkedBlockingDeque<>();
        reportCallback = (code, msg) -> Log.w(TAG, "report failed: " + code + " " + msg);
        stopped = false;
        idle = false;
    }

    public void reportUserAction(String event) {
        reportUserV2(ReportLevel.NORMAL, event, null);
    }

    public void reportUserActionWithParams(String event, Map<String, ?> params) {
        reportUserV2(ReportLevel.NORMAL, event, params);
    }

    public void reportNormal(String event, Map<String, ?> params) {
        reportUserV2(ReportLevel.NORMAL, event, params);
    }

    public void reportWithLevel(ReportLevel level, String event) {
        reportUserV2(level, event, null);
    }

    public void reportWithLevel(ReportLevel level, String event, Map<String, ?> params) {
        reportUserV2(level, event, params);
    }

    /** Params given as key, value, key, value... */
    public void report(String event, Object... pairs) {
        Map<String, Object> params = new LinkedHashMap<>();
        // Pairs are read two at a time, and an odd trailing value is dropped: ("a", 1, "b") yields
        // {a=1}. Null varargs give empty params. Keys go through String.valueOf, so a null key
        // becomes "null", and a repeated key keeps its last value at its first position.
        for (int i = 0; pairs != null && i + 1 < pairs.length; i += 2) {
            params.put(String.valueOf(pairs[i]), pairs[i + 1]);
        }
        reportUserV2(ReportLevel.NORMAL, event, params);
    }

    public void report(ReportLevel level, String event, Map<String, ?> params) {
        reportUserV2(level, event, params);
    }

    public void reportEvent(String event, Map<String, ?> params) {
        reportUserV2(ReportLevel.NORMAL, event, params);
    }

    public void reportPairVarargs(String event, Object... pairs) {
        report(event, pairs);
    }

    public void reportValues(String event, String[] values) {
        Map<String, Object> params = new HashMap<>();
        params.put("values", values == null ? null : Arrays.asList(values));
        reportUserV2(ReportLevel.NORMAL, event, params);
    }

    public void reportClientError(int code, Map<String, ?> params) {
        Map<String, Object> all = new LinkedHashMap<>();
        // Caller params go in first and code last, so a caller's own code entry is overwritten by
        // the argument.
        if (params != null) all.putAll(params);
        all.put("code", code);
        reportUserV2(ReportLevel.URGENT, "client_error", all);
    }

    public void reportUserV2(ReportLevel level, String event, Map<String, ?> params) {
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("event", event);
        report.put("level", level.name().toLowerCase());
        report.put("params", params == null ? new HashMap<>() : params);
        // Taken when the report is made, not when it is sent, so queued reports keep their own
        // times.
        report.put("time", System.currentTimeMillis());
        SimpleHttp.PostRequest<SimpleHttp.Response> request = new SimpleHttp.PostRequest<>(ApiPaths.getUrl(REPORT_PATH));
        request.body = new Gson().toJson(report);
        // Both fields are read once into locals, so the checks and the enqueue below use the same
        // handler and queue even if another thread changes the fields meanwhile.
        Handler h = handler;
        Deque<SimpleHttp.Request<?>> queue = reportQueue;
        // Before start the request is sent directly and gets no reportCallback. While stopped is
        // set, it is dropped without a trace.
        if (h == null || queue == null) {
            if (!stopped) {
                SimpleHttp.instance.enqueue(request);
            }
            return;
        }
        request.failCallback = reportCallback;
        // addFirst puts the newest urgent report ahead of older urgent ones too: queuing N1, U1,
        // U2 sends U2, U1, N1.
        if (level == ReportLevel.URGENT) {
            queue.addFirst(request);
        } else {
            queue.addLast(request);
        }
        // One drain task is posted per report, but each empties the whole queue, so later tasks
        // often find nothing. Requests are run one after another on the reporter thread.
        h.post(() -> {
            for (SimpleHttp.Request<?> next; (next = queue.pollFirst()) != null; ) {
                next.run();
            }
        });
    }
}
