package telvalor.blogto.services;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The one setting that points the app at another server: when the Java system property
 * "blogto.server" holds a base such as http://127.0.0.1:8000, every request to the hosts the code
 * names is sent to that base instead, path and query kept. Without it, URLs are used unchanged.
 */
public class ServerOverride {

    public static final String PROPERTY = "blogto.server";

    private static final Set<String> HOSTS = new HashSet<>(Arrays.asList(
            "api.cityguide.example",
            "api.listings-service.example",
            "api.blogto.com",
            "graph.facebook.com",
            "maps.googleapis.com"));

    public static String rewrite(String url) {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.isEmpty() || url == null) {
            return url;
        }
        int start = url.indexOf("://");
        if (start < 0) {
            return url;
        }
        int end = start + 3;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        if (!HOSTS.contains(url.substring(start + 3, end).toLowerCase(Locale.US))) {
            return url;
        }
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + url.substring(end);
    }
}
