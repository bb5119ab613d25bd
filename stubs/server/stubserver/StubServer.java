package stubserver;

/*
 * Stands in for the app's backend, which cannot be had: one host serving the personal API under /mobileapi/, the
 * doctor API under /ls/mysdapi/ and uploaded files under /upload/. This file is the transport: the
 * {statusCode, message, data} envelope, Bearer tokens (HTTP 401 on authenticated endpoints only), form bodies in the
 * encodings the app sends, multipart bodies. State is kept in memory (Store); seed.json supplies what the app never
 * creates. Issued codes are logged to stdout instead of being texted.
 */

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    /** What a handler returns for a path it does not serve. */
    static final Object NOT_FOUND = new Object();

    /** Forms the app encodes UTF-8; every other form comes ISO-8859-1 (IHealthClient). */
    private static final Set<String> UTF8_FORMS = new HashSet<String>(Arrays.asList("user/upUserInfo.do",
            "rank/list.do", "group/rank.do", "push/toFamilyUser.do", "device/bind.do", "family/create.do", "family/update.do",
            "family/quit.do", "personArchives/addHospitalRecord.do", "personArchives/updateHospitalRecord.do",
            "heathyManage/infoWithUserId.do", "personArchives/listHealthyRecordWithUserId.do"));

    private static final Pattern PART_NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");

    private final HttpServer server;
    private final Store store;
    private final PersonalApi personal;
    private final DoctorApi doctor;

    private StubServer(HttpServer server, Store store) {
        this.server = server;
        this.store = store;
        this.personal = new PersonalApi(store);
        this.doctor = new DoctorApi(store);
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) with the data of the given seed file. */
    public static StubServer start(int port, File seed) throws IOException {
        Store store = new Store(seed);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final StubServer stub = new StubServer(http, store);
        http.createContext("/", ex -> stub.handle(ex));
        http.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Arguments: optional port (default 6501), optional seed path (default stubs/server/seed.json). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 6501;
        File seed = new File(args.length > 1 ? args[1] : "stubs/server/seed.json");
        StubServer stub = start(port, seed);
        System.out.println("[stub-server] http://127.0.0.1:" + stub.port() + "/ seed " + seed.getAbsolutePath());
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/upload/")) {
                serveFile(ex, URLDecoder.decode(path.substring(1), "UTF-8"));
                return;
            }
            boolean doctorSide = path.startsWith("/ls/mysdapi/");
            if (!doctorSide && !path.startsWith("/mobileapi/")) {
                send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String name = path.substring(doctorSide ? "/ls/mysdapi/".length() : "/mobileapi/".length());
            String host = ex.getRequestHeaders().getFirst("Host");
            Req r = new Req(host == null ? "127.0.0.1:" + port() : host);
            parseForm(ex.getRequestURI().getRawQuery(), "UTF-8", r);
            readBody(ex, name, r);
            synchronized (store) {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                if (auth != null && auth.startsWith("Bearer ")) {
                    r.user = store.byToken(auth.substring(7).trim());
                }
                Object data;
                try {
                    data = doctorSide ? doctor.handle(name, r) : personal.handle(name, r);
                } catch (Store.Unauthorized e) {
                    send(ex, 401, "text/plain; charset=UTF-8", "unauthorized".getBytes(StandardCharsets.UTF_8));
                    return;
                } catch (Store.Fail e) {
                    reply(ex, 0, e.getMessage(), "");
                    return;
                }
                if (data == NOT_FOUND) {
                    send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(ex, 1, r.message, data == null ? "" : data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the client has gone
            }
        } finally {
            ex.close();
        }
    }

    private void readBody(HttpExchange ex, String name, Req r) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        String charset = attribute(type, "charset");
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            parseMultipart(body, attribute(type, "boundary"), r);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.ISO_8859_1),
                    charset != null ? charset : UTF8_FORMS.contains(name) ? "UTF-8" : "ISO-8859-1", r);
        }
    }

    private static void parseForm(String form, String charset, Req r) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
            if (!key.isEmpty()) {
                r.params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
            }
        }
    }

    /** Text parts become parameters (UTF-8), parts with a file name become files. */
    private static void parseMultipart(byte[] body, String boundary, Req r) {
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int head = indexOf(body, headEnd, start);
            if (next < 0 || head < 0 || head > next) {
                return;
            }
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
            Matcher name = PART_NAME.matcher(headers);
            if (name.find()) {
                if (headers.contains("filename=")) {
                    r.files.put(name.group(1), content);
                } else {
                    r.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] bytes;
        synchronized (store) {
            bytes = store.uploads.get(path);
        }
        if (bytes == null && !path.contains("..")) {
            File file = new File(store.seedDir, path);
            bytes = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        }
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String lower = path.toLowerCase(Locale.ROOT);
        send(ex, 200, lower.endsWith(".png") ? "image/png" : lower.endsWith(".gif") ? "image/gif"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream", bytes);
    }

    private static void reply(HttpExchange ex, int statusCode, String message, Object data) throws IOException {
        JSONObject envelope = new JSONObject(true);
        envelope.put("statusCode", statusCode);
        envelope.put("message", message);
        envelope.put("data", data);
        send(ex, 200, "application/json; charset=UTF-8", JSON.toJSONString(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String attribute(String header, String name) {
        Matcher m = Pattern.compile("(?i);\\s*" + name + "=\"?([^\";]+)\"?").matcher(header);
        return m.find() ? m.group(1).trim() : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** One request: its parameters and files, the token's user, the absolute base for image URLs. */
    static final class Req {
        final Map<String, String> params = new HashMap<String, String>();
        final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        final String host;
        Store.User user;
        /** The envelope's message on success. */
        String message = "成功";

        Req(String host) {
            this.host = host;
        }

        String param(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }

        /** The user of the Bearer token; an endpoint that needs one answers 401 without it. */
        Store.User user() {
            if (user == null) {
                throw new Store.Unauthorized();
            }
            return user;
        }

        /** A root-relative path made absolute on the host the request came to. */
        String url(String path) {
            if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
                return path == null ? "" : path;
            }
            return "http://" + host + "/" + (path.startsWith("/") ? path.substring(1) : path);
        }
    }
}
