// Stand-in for the app's PHP backend, for development and tests: an HTTPS server (JDK only) that
// answers POST /app/api_test2/{dj|artist}/<name>.php from in-memory state, serves GET /app/<path>
// from the files directory (and uploads under /app/uploads/), and reloads the seed on POST /__reset.
// Every request is logged on stdout as one line: method, host, path, fields -> status and reply.
//
// Usage: java -cp classes standin.Main --port 443 --seed seed.txt --files files --uploads DIR
//            --keystore keystore.p12 [--storepass changeit] [--bind 127.0.0.1]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Main {
    private static final Pattern API = Pattern.compile("/app/api_test2/(dj|artist)/([A-Za-z_]+)\\.php");
    private static final Map<String, String> TYPES = Map.of("png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg",
            "gif", "image/gif", "webp", "image/webp", "html", "text/html; charset=utf-8", "css", "text/css", "js", "text/javascript");

    private final Path seed, files, uploads;
    private final Api api;

    private Main(Path seed, Path files, Path uploads) throws IOException {
        this.seed = seed;
        this.files = files.toAbsolutePath().normalize();
        this.uploads = uploads.toAbsolutePath().normalize();
        clearUploads();
        this.api = new Api(Store.load(seed), this.uploads);
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> o = new HashMap<>(Map.of("port", "443", "storepass", "changeit", "bind", "127.0.0.1"));
        for (int i = 0; i + 1 < args.length; i += 2) o.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        for (String k : new String[]{"seed", "files", "uploads", "keystore"})
            if (!o.containsKey(k)) throw new IllegalArgumentException("missing --" + k);
        Main m = new Main(Path.of(o.get("seed")), Path.of(o.get("files")), Path.of(o.get("uploads")));

        char[] pass = o.get("storepass").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(o.get("keystore")))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        int port = Integer.parseInt(o.get("port"));
        HttpsServer server = HttpsServer.create(new InetSocketAddress(o.get("bind"), port), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", m::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("stand-in backend listening on https://" + o.get("bind") + ":" + port + " (seed " + m.seed + ")");
    }

    private void serve(HttpExchange ex) {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        String where = method + " " + ex.getRequestHeaders().getFirst("Host") + path;
        try (ex) {
            byte[] body = ex.getRequestBody().readAllBytes();
            Matcher m = API.matcher(path);
            if (path.equals("/__reset") && method.equals("POST")) {
                synchronized (api) {
                    clearUploads();
                    api.reset(Store.load(seed));
                }
                reply(ex, where, "{}", 200, "application/json", Json.write(Api.ok("msg", "State reset to the seed")));
            } else if (m.matches()) {
                Map<String, String> fields = Forms.urlencoded(ex.getRequestURI().getRawQuery());
                Map<String, Forms.Part> uploaded = new LinkedHashMap<>();
                Map<String, Object> logged = new LinkedHashMap<>();
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                    for (Forms.Part p : Forms.multipart(body, type)) {
                        if (p.filename == null) fields.put(p.name, p.text());
                        else {
                            uploaded.put(p.name, p);
                            logged.put(p.name, "<file " + p.filename + ", " + p.data.length + " bytes>");
                        }
                    }
                } else {
                    fields.putAll(Forms.urlencoded(new String(body, StandardCharsets.UTF_8)));
                }
                logged.putAll(fields);
                Map<String, Object> out;
                synchronized (api) {
                    out = api.handle(new Api.Call(m.group(1), m.group(2), fields, uploaded));
                }
                if (out == null) reply(ex, where, Json.write(logged), 404, "text/plain", "no such endpoint");
                else reply(ex, where, Json.write(logged), 200, "application/json; charset=utf-8", Json.write(out));
            } else if (path.startsWith("/app/") && (method.equals("GET") || method.equals("HEAD"))) {
                file(ex, where, path.substring("/app/".length()));
            } else {
                reply(ex, where, "", 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            System.out.println(where + " -> 500 " + e);
            e.printStackTrace(System.out);
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // the client is gone
            }
        }
    }

    /** /app/uploads/... from the uploads directory, everything else from the files directory. */
    private void file(HttpExchange ex, String where, String rel) throws IOException {
        Path root = rel.startsWith("uploads/") ? uploads : files;
        Path f = root.resolve(rel.startsWith("uploads/") ? rel.substring("uploads/".length()) : rel).normalize();
        if (rel.isEmpty() || !f.startsWith(root) || !Files.isRegularFile(f)) {
            reply(ex, where, "", 404, "text/plain", "not found");
            return;
        }
        byte[] data = Files.readAllBytes(f);
        String name = f.getFileName().toString();
        String type = TYPES.getOrDefault(name.substring(name.lastIndexOf('.') + 1).toLowerCase(), "application/octet-stream");
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(200, head ? -1 : data.length);
        if (!head) try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
        System.out.println(where + " -> 200 " + type + " " + data.length + " bytes");
    }

    private static void reply(HttpExchange ex, String where, String fields, int code, String type, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
        System.out.println(where + (fields.isEmpty() ? "" : " " + fields) + " -> " + code + " " + text);
    }

    /** Uploaded advertisement images belong to one run (and one seed state): start without them. */
    private void clearUploads() throws IOException {
        Path ads = uploads.resolve("ads");
        if (Files.isDirectory(ads)) try (Stream<Path> walk = Files.walk(ads)) {
            for (Path p : walk.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
        Files.createDirectories(ads);
    }
}
