/*
 * Builds API requests, runs them on a pool and routes their answers. Helpers fill a Request's URL,
 * params and callbacks through typed and enqueue it; the pool runs Request.run, which calls
 * perform on the shared instance. perform builds the query string or JSON body, merges headers,
 * sends the request, reads the body and picks success or failure. Successes are parsed and posted
 * to the main handler, and failures go through fail. The singleton's headers, baseUrl and
 * responseHandler are shared by all requests and read on worker threads when each request is sent.
 */
package com.netease.android.cloudgame.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.api.ApiPaths;
import kotlin.jvm.functions.Function1;

/**
 * The client's HTTP layer for the cloud-game API. Requests run on a background pool over
 * HttpURLConnection; their callbacks run on the main thread. The server answers JSON: a 2xx
 * answer without a non-zero "errcode" is a success and its body is parsed with Gson into the
 * request's type (String gets the raw body); anything else is a failure with the body's
 * errcode/errmsg, or the HTTP status when the body has none.
 */
public class SimpleHttp {
    private static final String TAG = "SimpleHttp";
    /** Failure code for a request that got no answer (connection or I/O error). */
    public static final int CODE_NETWORK = -1;
    /** Failure code for an answer that could not be parsed into the request's type. */
    public static final int CODE_PARSE = -2;

    /**
     * The one shared client; the three constants below are the same object under other names, and
     * Request.run always uses this one.
     */
    public static final SimpleHttp instance = new SimpleHttp();
    public static final SimpleHttp INSTANCE = instance;
    public static final SimpleHttp dispatcher = instance;
    public static final SimpleHttp client = instance;

    private static final Gson gson = new Gson();

    /**
     * Success and failure callbacks are posted through this handler so they run on the main
     * thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool starts a new thread whenever none is idle, so requests run in parallel with no
     * fixed limit; daemon threads don't keep the process alive.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "SimpleHttp");
        t.setDaemon(true);
        return t;
    });

    /** Headers sent with every request (common or auth headers of the account). */
    public Map<String, String> headers = new HashMap<>();
    public Object session;
    /** Base for relative request URLs; null means {@link ApiPaths#getBaseUrl()}. */
    public String baseUrl;
    /** Sees every answer body first; returning true marks the answer handled (a failure). */
    public ResponseHandler responseHandler;

    public static SimpleHttp get() {
        return instance;
    }

    /**
     * Runs any task on the same pool that runs requests.
     */
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Returns at once; the request runs later on a pool thread.
     */
    public void enqueue(Request<?> request) {
        executor.execute(request);
    }

    public void send(Request<?> request) {
        enqueue(request);
    }

    public static Api getApi() {
        return Api.INSTANCE;
    }

    public static RechargeApi getRechargeApi() {
        return RechargeApi.INSTANCE;
    }

    /**
     * Same as guestLogin with no original guest uid, so origin_guest_uid is left out of the body.
     */
    public <T> void login(String gameId, String devId, String uid, String token, Map<String, String> extInfos,
                          Object deviceInfo, Class<T> type, SuccessCallback<T> success, FailCallback fail) {
        guestLogin(gameId, devId, uid, null, token, extInfos, deviceInfo, type, success, fail);
    }

    /** Logs in with the MPay account; a guest bind also sends the original guest uid. */
    public <T> void guestLogin(String gameId, String devId, String uid, String originGuestUid, String token,
                               Map<String, String> extInfos, Object deviceInfo, Class<T> type,
                               SuccessCallback<T> success, FailCallback fail) {
        // A POST with no payload string, so perform sends params as the JSON body, in insertion
        // order since params is a LinkedHashMap.
        Request<T> request = typed(new PostRequest<>(ApiPaths.getUrl("/api/v2/login")), type, success, fail);
        request.params.put("game_id", gameId);
        request.params.put("dev_id", devId);
        request.params.put("uid", uid);
        request.params.put("token", token);
        if (originGuestUid != null) {
            request.params.put("origin_guest_uid", originGuestUid);
        }
        request.params.put("ext_info", extInfos);
        request.params.put("device_info", deviceInfo);
        enqueue(request);
    }

    /** The mini game's config (background, reset flag, toasts) for this game, channel and APK. */
    public <T> void request(Class<T> type, String gameId, String channel, String appKey,
                            SuccessCallback<T> success, FailCallback fail) {
        // Delegates to Api.getGameConfig, which queries the v1 micro_configs path.
        Api.INSTANCE.getGameConfig(type, gameId, channel, appKey, success, fail);
    }

    /**
     * Sets the answer type and one success and one fail callback, then returns the same request so
     * a caller can fill params and enqueue it.
     */
    private static <T> Request<T> typed(Request<T> request, Type type, SuccessCallback<T> success, FailCallback fail) {
        request.type = type;
        request.successCallback = success;
        request.failCallback = fail;
        return request;
    }

    public static final class Api {
        static final Api INSTANCE = new Api();

        /**
         * A GET, so game_id and app_channel go into the query string; unlike getGameConfig it uses
         * the v2 path and sends no app_key.
         */
        public <T> void getMicroConfig(Class<T> type, String gameId, String channel,
                                       SuccessCallback<T> success, FailCallback fail) {
            Request<T> request = typed(new GetRequest<>(ApiPaths.getUrl("/api/v2/micro_configs")), type, success, fail);
            request.params.put("game_id", gameId);
            request.params.put("app_channel", channel);
            instance.enqueue(request);
        }

        public <T> void getGameConfig(Class<T> type, String gameId, String channel, String appKey,
                                      SuccessCallback<T> success, FailCallback fail) {
            Request<T> request = typed(new GetRequest<>(ApiPaths.getUrl("/api/v1/micro_configs")), type, success, fail);
            request.params.put("game_id", gameId);
            request.params.put("app_channel", channel);
            request.params.put("app_key", appKey);
            instance.enqueue(request);
        }

        public <T> void getToastConfig(Class<T> type, String gameId, String channel, String appKey,
                                       SuccessCallback<T> success, FailCallback fail) {
            // Sends exactly the same request as getGameConfig.
            getGameConfig(type, gameId, channel, appKey, success, fail);
        }
    }

    public static final class RechargeApi {
        static final RechargeApi INSTANCE = new RechargeApi();

        public void queryRecharges(ResultCallback<List<?>> callback, FailCallback fail) {
            // The answer type is the raw List class, so Gson builds a list of its default element
            // objects and the callback's element type is unchecked.
            instance.enqueue(typed(new GetRequest<>(ApiPaths.getUrl("/api/v2/recharges")), List.class, callback, fail));
        }
    }

    /**
     * DEFAULT lets perform choose POST or GET from whether a payload string is set.
     */
    public enum HttpMethod { DEFAULT, GET, POST, PUT, DELETE }

    /** Base of the answer types the server sends. */
    public static class Response {
    }

    /**
     * One API call. The success fields take the parsed answer and the failure fields take
     * (code, message); callers set whichever of the names they use. rawCallback/onResponseBody get
     * the answer body on the worker thread; errorHandler gets a failed answer's body there and
     * returns true when it handled it. A DEFAULT method is POST when a body is set, else GET.
     */
    public static class Request<T> implements Runnable {
        /**
         * Static and shared by every request; perform merges it first, so the client's headers and
         * then the request's own override it.
         */
        public static Map<String, String> defaultHeaders = new HashMap<>();

        public String url;
        public HttpMethod method = HttpMethod.DEFAULT;
        /**
         * Query params for GET and DELETE, or the JSON body for POST and PUT when no payload
         * string is set.
         */
        public final Map<String, Object> params = new LinkedHashMap<>();
        public Map<String, String> headers = new HashMap<>();
        /**
         * body, jsonBody and content hold the same thing; perform takes body first, then jsonBody,
         * then content.
         */
        public String body;
        public String jsonBody;
        public String content;
        /**
         * In milliseconds, applied to the connect timeout and the read timeout separately.
         */
        public int timeout = 10000;
        /** The answer type; when null it is read from the subclass's type argument. */
        public Type type;

        /**
         * Every non-null field is called with the same result, in the order successes() lists
         * them.
         */
        public SuccessCallback<T> successCallback;
        public SuccessCallback<T> successListener;
        public SuccessCallback<T> onSuccess;
        public SuccessCallback<T> success;
        public SuccessCallback<T> resultCallback;
        /**
         * Every non-null field gets each failure, in the order failures() lists them.
         */
        public FailCallback failCallback;
        public FailCallback failureCallback;
        public FailCallback failListener;
        public FailCallback failureListener;
        public FailCallback errorListener;
        public FailCallback errorCallback;
        public FailCallback onFailure;
        public FailCallback onFail;
        public FailCallback onError;
        public FailCallback error;
        public ResponseCallback<String> rawCallback;
        public ResponseCallback<String> onResponseBody;
        public Function1<String, Boolean> errorHandler;

        /**
         * This public constructor leaves the method DEFAULT, so the payload decides between POST
         * and GET.
         */
        public Request(String url) {
            this.url = url;
        }

        Request(String url, HttpMethod method) {
            this.url = url;
            this.method = method;
        }

        public static void enqueue(Request<?> request) {
            instance.enqueue(request);
        }

        public static void send(Request<?> request) {
            instance.enqueue(request);
        }

        /** Runs the call on the current thread; callbacks still go to the main thread. */
        @Override
        public void run() {
            instance.perform(this);
        }

        /**
         * Example: new GetRequest<Foo>(url) {} is an anonymous subclass whose generic superclass
         * is GetRequest<Foo>, so Foo is returned; a plain new GetRequest<>(url) finds only
         * Request<T> with a type variable and falls back to Response.
         */
        Type answerType() {
            if (type != null) {
                return type;
            }
            // Walks up from the runtime class and stops before reaching Request itself.
            for (Class<?> c = getClass(); c != null && c != Request.class; c = c.getSuperclass()) {
                Type s = c.getGenericSuperclass();
                if (s instanceof ParameterizedType && Request.class.isAssignableFrom((Class<?>) ((ParameterizedType) s).getRawType())) {
                    Type arg = ((ParameterizedType) s).getActualTypeArguments()[0];
                    // A type variable can't guide parsing, so the search stops there instead of
                    // looking higher.
                    if (arg instanceof Class || arg instanceof ParameterizedType) {
                        return arg;
                    }
                    break;
                }
            }
            return Response.class;
        }

        List<SuccessCallback<T>> successes() {
            List<SuccessCallback<T>> list = new ArrayList<>();
            // The array fixes the call order, successCallback first; null fields are skipped.
            for (SuccessCallback<T> s : new SuccessCallback[]{successCallback, successListener, onSuccess, success, resultCallback}) {
                if (s != null) list.add(s);
            }
            return list;
        }

        List<FailCallback> failures() {
            List<FailCallback> list = new ArrayList<>();
            for (FailCallback f : new FailCallback[]{failCallback, failureCallback, failListener, failureListener,
                    errorListener, errorCallback, onFailure, onFail, onError, error}) {
                if (f != null) list.add(f);
            }
            return list;
        }
    }

    public static class GetRequest<T> extends Request<T> {
        public GetRequest(String url) {
            super(url, HttpMethod.GET);
        }
    }

    public static class PostRequest<T> extends Request<T> {
        public PostRequest(String url) {
            super(url, HttpMethod.POST);
        }
    }

    public static class PutRequest<T> extends Request<T> {
        public PutRequest(String url) {
            super(url, HttpMethod.PUT);
        }
    }

    public static class DeleteRequest<T> extends Request<T> {
        public DeleteRequest(String url) {
            super(url, HttpMethod.DELETE);
        }
    }

    public static class TypedRequest<T> extends Request<T> {
        public TypedRequest(String url) {
            super(url);
        }
    }

    public static class RawRequest<T> extends Request<T> {
        public RawRequest(String url) {
            super(url);
        }
    }

    <T> void perform(Request<T> request) {
        // Stays CODE_NETWORK unless a response code is read; the catch sets it back to
        // CODE_NETWORK for any exception, even one after the code was read.
        int status = CODE_NETWORK;
        String answer = null;
        String message;
        try {
            String payload = request.body != null ? request.body : request.jsonBody != null ? request.jsonBody : request.content;
            HttpMethod method = request.method;
            if (method == HttpMethod.DEFAULT) {
                // Example: a DEFAULT request with jsonBody set goes out as POST; with no payload
                // it is a GET with params in the query.
                method = payload != null ? HttpMethod.POST : HttpMethod.GET;
            }
            // Only POST and PUT write a body; GET and DELETE carry params in the URL.
            boolean hasBody = method == HttpMethod.POST || method == HttpMethod.PUT;
            if (hasBody && payload == null) {
                // With no payload string, params become the JSON body, and an empty map becomes
                // {}.
                payload = gson.toJson(request.params);
            }
            String url = request.url;
            // Only paths starting with '/' get a base; for example '/api/v2/x' with baseUrl null
            // becomes ApiPaths.getBaseUrl() + '/api/v2/x', while a full URL stays as it is.
            if (url != null && url.startsWith("/")) {
                url = (baseUrl != null ? baseUrl : ApiPaths.getBaseUrl()) + url;
            }
            if (!hasBody && !request.params.isEmpty()) {
                // Example: 'a?x=1' with params {game_id=5} becomes 'a?x=1&game_id=5'; a null url
                // fails here or in new URL and lands in the catch.
                url = url + (url.contains("?") ? "&" : "?") + query(request.params);
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(request.timeout);
            conn.setReadTimeout(request.timeout);
            conn.setRequestMethod(method.name());
            // Set on every request, GET included, and before the merged headers, so a Content-Type
            // entry among them is set later.
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Later putAll calls win: the static default headers first, then the client's headers,
            // then the request's own.
            Map<String, String> all = new HashMap<>(Request.defaultHeaders);
            if (headers != null) all.putAll(headers);
            if (request.headers != null) all.putAll(request.headers);
            for (Map.Entry<String, String> e : all.entrySet()) {
                // Entries with a null key or value are skipped rather than sent.
                if (e.getKey() != null && e.getValue() != null) conn.setRequestProperty(e.getKey(), e.getValue());
            }
            if (hasBody) {
                conn.setDoOutput(true);
                // try-with-resources closes the output stream before the response code is read.
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(payload.getBytes(StandardCharsets.UTF_8));
                }
            }
            status = conn.getResponseCode();
            message = conn.getResponseMessage();
            // From status 400 up the body comes from the error stream, which can be null; the
            // answer is then an empty string.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            answer = in == null ? "" : read(in);
            conn.disconnect();
        } catch (Exception e) {
            status = CODE_NETWORK;
            Log.w(TAG, "request failed: " + request.url, e);
            message = String.valueOf(e.getMessage());
        }

        // Runs on the worker thread before any success check, and only when a body was read;
        // returning true sends even a 2xx answer down the failure path, e.g. a handled 200 without
        // errcode fails with code 200.
        boolean handled = answer != null && responseHandler != null && responseHandler.handleResponse(answer);
        JsonObject json = asObject(answer);
        // A missing or non-primitive errcode, a non-object body, or a body that isn't JSON all
        // count as 0.
        int errcode = json != null && json.has("errcode") && json.get("errcode").isJsonPrimitive() ? json.get("errcode").getAsInt() : 0;
        // Example: HTTP 200 with {"errcode":0} succeeds; HTTP 200 with
        // {"errcode":1001,"errmsg":"x"} fails with 1001 and "x"; HTTP 500 with no errcode fails
        // with 500.
        if (!handled && status >= 200 && status < 300 && errcode == 0) {
            // Raw body callbacks get the text on the worker thread, before parsing, on every
            // success, even when no success callback is set.
            for (ResponseCallback<String> raw : new ResponseCallback[]{request.rawCallback, request.onResponseBody}) {
                if (raw != null) raw.onResponse(answer);
            }
            List<SuccessCallback<T>> successes = request.successes();
            // With no success callbacks nothing is parsed, so a body that doesn't fit the type
            // never turns into a failure.
            if (successes.isEmpty()) {
                return;
            }
            T result;
            try {
                result = parse(answer, request.answerType());
            } catch (RuntimeException e) {
                Log.w(TAG, "bad answer from " + request.url, e);
                fail(request, answer, CODE_PARSE, String.valueOf(e.getMessage()));
                return;
            }
            // The callback list and result were fixed on the worker thread, so request fields
            // changed after this point don't change who is called.
            mainHandler.post(() -> {
                for (SuccessCallback<T> s : successes) s.onSuccess(result);
            });
            return;
        }
        // A body errcode beats the HTTP status; after a network failure the code is CODE_NETWORK
        // (-1) with the exception's message.
        int code = errcode != 0 ? errcode : status;
        // A primitive errmsg in the body replaces the HTTP reason phrase or the exception text.
        if (json != null && json.has("errmsg") && json.get("errmsg").isJsonPrimitive()) {
            message = json.get("errmsg").getAsString();
        }
        fail(request, answer, code, message);
    }

    private void fail(Request<?> request, String answer, int code, String message) {
        Log.i(TAG, "fail " + request.url + " code:" + code + " msg:" + message);
        // errorHandler gets the raw answer on the worker thread (null after a network failure, and
        // parse failures also reach it); returning true stops the fail callbacks.
        if (request.errorHandler != null && Boolean.TRUE.equals(request.errorHandler.invoke(answer))) {
            return;
        }
        List<FailCallback> failures = request.failures();
        // Logged even when no fail callback is set; nothing is posted then.
        if (!failures.isEmpty()) {
            mainHandler.post(() -> {
                for (FailCallback f : failures) f.onFail(code, message);
            });
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T parse(String answer, Type type) {
        // A String answer skips Gson, so an empty or non-JSON body still succeeds as the raw text.
        if (type == String.class) {
            return (T) answer;
        }
        // An empty body is parsed as {}, giving an object with field defaults instead of null; for
        // a list type that throws and ends as CODE_PARSE.
        return (T) gson.fromJson(answer == null || answer.isEmpty() ? "{}" : answer, type);
    }

    private static JsonObject asObject(String answer) {
        try {
            // Text that isn't JSON makes the parser throw, which is caught and yields null, just
            // as an array or primitive body does.
            JsonElement e = answer == null || answer.isEmpty() ? null : JsonParser.parseString(answer);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String query(Map<String, Object> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            Object v = e.getValue();
            // An Iterable value repeats its key for each element, e.g. {id=[1,2]} becomes
            // id=1&id=2; null values and null elements are skipped.
            for (Object item : v instanceof Iterable ? (Iterable<?>) v : java.util.Collections.singletonList(v)) {
                if (item == null) continue;
                if (sb.length() > 0) sb.append('&');
                // URLEncoder applies form encoding, so a space becomes '+'.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(item), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads to the end in 8 KiB chunks and decodes the whole body as UTF-8 at once, so a
        // multi-byte character split between chunks is kept intact.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    /** Sees the body of every answer; returns true when it handled the answer. */
    public interface ResponseHandler {
        boolean handleResponse(String responseString);
    }

    public interface SuccessCallback<T> {
        void onSuccess(T t);
    }

    public interface SuccessListener<T> extends SuccessCallback<T> {
    }

    public interface Listener<T> extends SuccessCallback<T> {
    }

    public interface StringCallback extends SuccessCallback<String> {
    }

    /**
     * Implementers write onResult only; onSuccess forwards to it, so a ResultCallback fits any
     * success field.
     */
    public interface ResultCallback<T> extends SuccessCallback<T> {
        void onResult(T t);

        @Override
        default void onSuccess(T t) {
            onResult(t);
        }
    }

    /**
     * Implementers write onResponse; perform calls onResponse directly on raw callbacks, while
     * success fields reach it through onSuccess.
     */
    public interface ResponseListener<T> extends SuccessCallback<T> {
        void onResponse(T t);

        @Override
        default void onSuccess(T t) {
            onResponse(t);
        }
    }

    public interface ResponseCallback<T> extends ResponseListener<T> {
    }

    public interface FailCallback {
        void onFail(int code, String msg);
    }

    public interface FailListener extends FailCallback {
    }

    /**
     * Implementers write onFailure; perform always calls onFail, which forwards here.
     */
    public interface FailureCallback extends FailCallback {
        void onFailure(int code, String msg);

        @Override
        default void onFail(int code, String msg) {
            onFailure(code, msg);
        }
    }

    public interface FailureListener extends FailureCallback {
    }

    /**
     * Implementers write onError; perform's onFail call forwards here.
     */
    public interface ErrorListener extends FailCallback {
        void onError(int code, String msg);

        @Override
        default void onFail(int code, String msg) {
            onError(code, msg);
        }
    }

    public interface ErrorCallback extends ErrorListener {
    }
}
