// Stand-in of the host platform: temporary files kept in memory, each reachable by its URL until it expires.
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TempFileCache {

    private static final String PREFIX = "tempfile/download.do?configKey=tempfile&id=";

    private record Entry(String name, byte[] content, long expires) {
    }

    private final Map<String, Entry> files = new ConcurrentHashMap<>();

    /** Keeps the content for timeout seconds; returns its URL relative to the context path. */
    public String saveAsUrl(String name, InputStream in, int timeout) {
        Objects.requireNonNull(in, "in");
        byte[] content;
        try (in) {
            content = in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        files.put(id, new Entry(name, content, System.currentTimeMillis() + timeout * 1000L));
        return PREFIX + id;
    }

    /** The content behind a URL from saveAsUrl (the URL may carry a context path before it); null when unknown or expired. */
    public InputStream getInputStream(String url) {
        int i = url == null ? -1 : url.indexOf(PREFIX);
        if (i < 0) {
            return null;
        }
        String id = url.substring(i + PREFIX.length());
        int end = id.indexOf('&');
        Entry e = files.get(end < 0 ? id : id.substring(0, end));
        if (e == null || e.expires() < System.currentTimeMillis()) {
            return null;
        }
        return new ByteArrayInputStream(e.content());
    }
}
