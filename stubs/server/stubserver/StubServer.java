// The stub server for runs and tests, on loopback: the backend API, the Firebase Storage objects
// and Realtime Database tree, the radio streams and the hichannel endpoints, all from stubs/data.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bytedeco.javacpp.Loader;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Routes every request through handle() by path prefix, fills the files of stubs/data with its own
 * host:port for {host}, and keeps the database tree in memory behind synchronized db() and
 * putDb(). One two-second mp3 tone, made with ffmpeg and kept under target/stub-server, serves as
 * the endless stream and as every HLS segment. The constructor publishes its address in the
 * firebase.emulator and hichannel.route system properties and installs the https routing once per
 * JVM. The public requests list, the backendDown, storageDown and hlsDown switches and
 * dropStreams() let callers check traffic and force failures.
 */
public class StubServer {
    public static final String HICHANNEL_HOST = "hichannel.hinet.net";
    public static final String REFERER = "http://radio.example/";
    private static final Path DATA = Paths.get("stubs", "data");
    private static boolean routed;

    private final HttpServer server;
    private final long startedAt = System.currentTimeMillis();
    private final byte[] tone;
    private JSONObject database;
    /** Paths asked for, in order, with their query. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The backend API answers 500 while this is set. */
    public volatile boolean backendDown;
    /** The endless streams being sent now; dropStreams() cuts them as a network loss would. */
    private final List<OutputStream> streams = new CopyOnWriteArrayList<>();
    /** Storage answers 404 while this is set. */
    public volatile boolean storageDown;
    /** The HLS streams answer 404 while this is set. */
    public volatile boolean hlsDown;

    public StubServer() throws Exception {
        tone = tone();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        database = new JSONObject(read("database.json"));
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("firebase.emulator", host());
        System.setProperty("hichannel.route", host());
        routeHichannel();
    }

    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A node of the database tree, e.g. "data/report"; null where nothing is. */
    public synchronized Object db(String path) {
        Object node = database;
        for (String part : path.split("/")) {
            node = node instanceof JSONObject ? ((JSONObject) node).opt(part) : null;
        }
        return node;
    }

    public synchronized void putDb(String path, Object value) throws Exception {
        String[] parts = path.split("/");
        JSONObject node = database;
        for (int i = 0; i < parts.length - 1; i++) {
            JSONObject next = node.optJSONObject(parts[i]);
            if (next == null) {
                next = new JSONObject();
                node.put(parts[i], next);
            }
            node = next;
        }
        // A null value stays as a key holding JSON null, so the parent node still lists it, where
        // Firebase's Realtime Database deletes a node written as null.
        node.put(parts[parts.length - 1], value == null ? JSONObject.NULL : value);
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8).replace("{host}", host());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        requests.add(path + (query == null ? "" : "?" + query));
        try {
            if (path.startsWith("/api/")) {
                String list = path.contains("_tw_") ? "tw.json" : "music.json";
                if (backendDown) {
                    send(exchange, 500, "{}");
                } else if (path.endsWith("_version")) {
                    send(exchange, 200, "{\"version\": " + new JSONObject(read(list)).getInt("version") + "}");
                } else {
                    send(exchange, 200, read(list));
                }
            } else if (path.startsWith("/storage/")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                boolean known = path.contains("/RadioData/") && (name.equals("tw.json") || name.equals("music.json"));
                send(exchange, known && !storageDown ? 200 : 404, known ? read(name) : "{}");
            } else if (path.startsWith("/db/") && path.endsWith(".json")) {
                String node = path.substring(4, path.length() - 5);
                if ("PUT".equals(exchange.getRequestMethod())) {
                    putDb(node, new JSONTokener(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).nextValue());
                }
                Object value = db(node);
                send(exchange, 200, value == null ? "null" : JSONObject.wrap(value).toString());
            } else if (path.equals("/stream/live.mp3")) {
                endless(exchange);
            } else if (path.startsWith("/stream/hls/") || path.startsWith("/stream/referer/")) {
                if (hlsDown && path.startsWith("/stream/hls/")) {
                    send(exchange, 404, "");
                } else if (path.startsWith("/stream/referer/") && !REFERER.equals(exchange.getRequestHeaders().getFirst("Referer"))) {
                    send(exchange, 403, "");
                } else if (path.endsWith(".m3u8")) {
                    long sequence = (System.currentTimeMillis() - startedAt) / 2000;
                    StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:3\n#EXT-X-MEDIA-SEQUENCE:" + sequence + "\n");
                    for (long i = sequence; i < sequence + 3; i++) {
                        playlist.append("#EXTINF:2.0,\nseg-").append(i).append(".mp3\n");
                    }
                    send(exchange, 200, playlist.toString());
                } else {
                    send(exchange, 200, tone);
                }
            } else if (path.startsWith("/hichannel/radio/")) {
                String id = query == null ? "" : query.replace("channelId=", "");
                JSONObject channel = new JSONObject(read("hichannel.json")).optJSONObject(id);
                if (channel == null) {
                    send(exchange, 404, "{}");
                } else if (path.endsWith("getProgramList.do")) {
                    send(exchange, 200, new JSONObject().put("list", channel.getJSONArray("list")).toString());
                } else {
                    send(exchange, 200, new JSONObject().put("_c3", channel.getString("_c3")).put("_c2", channel.getString("_c2")).toString());
                }
            } else {
                send(exchange, 404, "");
            }
        } catch (Exception e) {
            send(exchange, 500, e.toString());
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** The two-second tone again and again, at the pace it plays, until the listener leaves. */
    private void endless(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        streams.add(out);
        try (out) {
            while (true) {
                out.write(tone);
                out.flush();
                Thread.sleep(1900);
            }
        } catch (IOException | InterruptedException ignored) {
        } finally {
            streams.remove(out);
        }
    }

    public void dropStreams() {
        for (OutputStream out : streams) {
            streams.remove(out);
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Two seconds of a 440 Hz tone as mp3 frames at 64 kbit/s (no tags), made once with ffmpeg. */
    private static byte[] tone() throws Exception {
        File mp3 = new File("target/stub-server/tone.mp3");
        if (!mp3.exists()) {
            mp3.getParentFile().mkdirs();
            File wav = new File(mp3.getParentFile(), "tone.wav");
            int rate = 44100, samples = rate * 2;
            ByteBuffer pcm = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
            pcm.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                    .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                    .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
            for (int i = 0; i < samples; i++) {
                pcm.putShort((short) (Math.sin(2 * Math.PI * 440 * i / rate) * 8000));
            }
            Files.write(wav.toPath(), pcm.array());
            Process p = new ProcessBuilder(Loader.load(org.bytedeco.ffmpeg.ffmpeg.class), "-y", "-loglevel", "error",
                    "-i", wav.getPath(), "-c:a", "libmp3lame", "-b:a", "64k", "-write_xing", "0", "-id3v2_version", "0",
                    mp3.getPath()).inheritIO().start();
            if (p.waitFor() != 0) throw new IOException("ffmpeg could not make the stub tone");
        }
        return Files.readAllBytes(mp3.toPath());
    }

    /**
     * Sends the app's https requests for the public hichannel host to this server instead, on the
     * JVM side (system property hichannel.route); the app's code keeps its own URLs.
     */
    private static synchronized void routeHichannel() {
        if (routed) return;
        routed = true;
        try {
            // Replaces https handling for the whole process: where the JVM's default handler would
            // connect to the real host, any https URL other than the hichannel host fails with
            // IOException, and hichannel goes over plain http to /hichannel on this server;
            // returning null keeps the default handler for other protocols.
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    String to = System.getProperty("hichannel.route");
                    if (to == null || !HICHANNEL_HOST.equals(u.getHost())) {
                        throw new IOException("no network here for " + u);
                    }
                    return new URL("http://" + to + "/hichannel" + u.getFile()).openConnection();
                }
            } : null);
        } catch (Error alreadySet) {
            // set by an earlier class loader of this JVM; it reads the same system property
        }
    }
}
