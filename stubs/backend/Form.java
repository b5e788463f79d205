// Stand-in for the app's backend server (which can't be had here): the request fields of one call,
// read from the query string and from an x-www-form-urlencoded or multipart/form-data body.
package backend;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Form {
    /** An uploaded file part. */
    static final class Upload {
        private final String filename;
        private final byte[] data;

        Upload(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }

        String filename() { return filename; }

        byte[] data() { return data; }
    }

    /** The request's "session" cookie (null when none); a handler sets newSession to have the answer set it. */
    String session, newSession;
    private final Map<String, String> fields = new HashMap<>();
    private final Map<String, List<Upload>> files = new HashMap<>();

    /** Trimmed value of a field, "" when absent. */
    String get(String name) {
        String v = fields.get(name);
        return v == null ? "" : v.trim();
    }

    /** A decimal int field, or def when absent or not a number. */
    int num(String name, int def) {
        try {
            return Integer.parseInt(get(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    List<Upload> files(String name) {
        return files.getOrDefault(name, List.of());
    }

    static Form parse(HttpExchange ex) throws IOException {
        Form f = new Form();
        f.urlEncoded(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        Matcher c = Pattern.compile("(?:^|;)\\s*session=([^;\\s]+)").matcher(Optional.ofNullable(ex.getRequestHeaders().getFirst("Cookie")).orElse(""));
        if (c.find()) f.session = c.group(1);
        String type = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
        Matcher b = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))", Pattern.CASE_INSENSITIVE).matcher(type);
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/") && b.find()) {
            f.multipart(body, b.group(1) != null ? b.group(1) : b.group(2));
        } else {
            f.urlEncoded(new String(body, StandardCharsets.UTF_8));
        }
        return f;
    }

    private void urlEncoded(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            fields.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern PARAM = Pattern.compile("(?:^|;)\\s*(name|filename)=\"((?:[^\"\\\\]|\\\\.)*)\"", Pattern.CASE_INSENSITIVE);

    /** Parts are separated by CRLF "--boundary"; each has headers, a blank line, then its content. */
    private void multipart(byte[] body, String boundary) {
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter may sit at the very start (no CRLF before it).
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        if (pos < 0) return;
        pos += delim.length - 2;
        while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int headStart = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), pos) + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (headStart < 2 || headEnd < 0) return;
            int next = indexOf(body, delim, headEnd + 4);
            if (next < 0) return;
            String headers = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            String name = null, filename = null;
            for (String line : headers.split("\r\n")) {
                if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) continue;
                Matcher m = PARAM.matcher(line.substring(line.indexOf(':') + 1));
                while (m.find()) {
                    String v = m.group(2).replace("\\\"", "\"");
                    if (m.group(1).equalsIgnoreCase("name")) name = v; else filename = v;
                }
            }
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
            if (name != null) {
                if (filename == null) fields.put(name, new String(content, StandardCharsets.UTF_8));
                else if (content.length > 0) files.computeIfAbsent(name, k -> new ArrayList<>()).add(new Upload(filename, content));
            }
            pos = next + delim.length;
        }
    }

    private static int indexOf(byte[] a, byte[] p, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }
}
