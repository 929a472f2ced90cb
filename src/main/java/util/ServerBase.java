package util;

/**
 * The maker's server: the one setting that says where it is, read here only. Every request the
 * app sends to it (HttpGetThread, HttpPostThread, FileDownloadThread, BaseActivity's activation
 * report) passes its URL through {@link #map}. The setting is the system property
 * "elvenia.server", a base URL such as "http://127.0.0.1:8080"; unset, each URL keeps the code's
 * own host.
 */
public final class ServerBase {
    public static final String PROPERTY = "elvenia.server";

    private ServerBase() {
    }

    /** The URL's path and query on the configured base, or the URL as written when none is set. */
    public static String map(String url) {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.isEmpty() || url == null) {
            return url;
        }
        int scheme = url.indexOf("://");
        int path = scheme < 0 ? 0 : url.indexOf('/', scheme + 3);
        return base + (path < 0 ? "" : url.substring(path));
    }
}
