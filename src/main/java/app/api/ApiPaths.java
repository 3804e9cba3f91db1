/*
 * Every URL getter and builder reads the fields of the single instance, and those fields are
 * volatile, so later calls on any thread see a value set by setBaseUrl. point() derives the web,
 * download and stats URLs from the base in one place, which keeps them in step when the base
 * changes. The push URL is kept apart and changes only through setPushUrl. All the builder names
 * end in buildUrl.
 */
package app.api;

/**
 * The one setting that holds the base URL of the cloud-game API, and helpers that join a path
 * (a format string with arguments) to it. Every alias (ApiConfig, server, config, INSTANCE,
 * instance) is the same object, so setting the base once changes what all callers build.
 * The default comes from the system property "cloudgame.api.base" or points at localhost;
 * {@link #setBaseUrl} points it at another server. The push socket's address is a setting of the
 * same kind: "cloudgame.push.url" or localhost, or {@link #setPushUrl}.
 */
public final class ApiPaths {
    public static final ApiPaths instance = new ApiPaths();
    public static final ApiPaths INSTANCE = instance;
    public static final ApiPaths ApiConfig = instance;
    public static final ApiPaths server = instance;
    public static final ApiPaths config = instance;

    public volatile String baseUrl;
    /** Base of the web pages (pay and other H5 pages) served beside the API. */
    public volatile String webUrl;
    /** Page a browser opens to download the client when no download URL is known. */
    public volatile String fallbackDownload;
    /**
     * Where the stream's stats batches go, on production and on the test environment
     * (CGService.select): "cloudgame.stats.url" and "cloudgame.stats.test.url", or the API server's
     * stats path.
     */
    public volatile String statsUrl;
    public volatile String statsTestUrl;
    /** Address of the push socket (queue, notices). */
    public volatile String pushUrl = System.getProperty("cloudgame.push.url", "ws://localhost:8081/push");

    private ApiPaths() {
        point(System.getProperty("cloudgame.api.base", "http://localhost:8080"));
    }

    public static void setBaseUrl(String base) {
        instance.point(base);
    }

    private void point(String base) {
        String b = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        baseUrl = b;
        webUrl = b + "/web/";
        fallbackDownload = b + "/download";
        // The system properties win over the base every time point() runs, so setBaseUrl does not
        // move a stats URL that was set by property.
        statsUrl = System.getProperty("cloudgame.stats.url", b + "/api/v2/stats/real_gaming");
        // Without its own property, the test URL equals the production stats URL.
        statsTestUrl = System.getProperty("cloudgame.stats.test.url", statsUrl);
    }

    public static void setPushUrl(String url) {
        instance.pushUrl = url;
    }

    public static String getBaseUrl() {
        return instance.baseUrl;
    }

    public static String getDefaultUrl() {
        return instance.baseUrl;
    }

    /** Base URL + path, with the path formatted by String.format when arguments are given. */
    public static String buildUrl(String path, Object... args) {
        // Without arguments the path is used as it is, so a literal '%' in it is harmless. With
        // arguments, buildUrl("/api/v2/games/%s", "g1") gives base + "/api/v2/games/g1".
        return instance.baseUrl + (args == null || args.length == 0 ? path : String.format(path, args));
    }

    public static String url(String path, Object... args) {
        return buildUrl(path, args);
    }

    public static String getUrl(String path, Object... args) {
        return buildUrl(path, args);
    }

    public static String format(String path, Object... args) {
        return buildUrl(path, args);
    }

    public static String formatUrl(String path, Object... args) {
        return buildUrl(path, args);
    }

    public static String build(String path, Object... args) {
        return buildUrl(path, args);
    }

    public static String getPath(String path) {
        // Passes no arguments, so the path never goes through String.format.
        return buildUrl(path);
    }

    /** The help (FAQ) page, under the web pages' base. */
    public String getFaqUrl() {
        // webUrl already ends in "/", so this gives base + "/web/faq".
        return webUrl + "faq";
    }
}
