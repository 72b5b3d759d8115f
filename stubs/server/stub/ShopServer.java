// Stand-in for the app's shop server (API, sign-in web pages and pictures), run in-process on
// 127.0.0.1 with a free port. Replies are computed from the request and ShopState; goods, shops,
// categories, banners, entrances and the dress square come from seed.json.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public final class ShopServer {

    /** A received request: path relative to the base, GET query and POST form parameters. */
    static final class Req {
        String method;
        String path;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        String userAgent;

        String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        String token() {
            return param("access_token");
        }
    }

    /** What goes back: status, content type, body and, for redirects, the location. */
    static final class Reply {
        int status = 200;
        String contentType;
        byte[] body;
        String location;

        static Reply json(int status, JSONObject object) {
            Reply r = new Reply();
            r.status = status;
            r.contentType = "application/json;charset=utf-8";
            r.body = object.toJSONString().getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Reply json(JSONObject object) {
            return json(200, object);
        }

        static Reply html(int status, String html) {
            Reply r = new Reply();
            r.status = status;
            r.contentType = "text/html;charset=utf-8";
            r.body = html.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Reply redirect(String location) {
            Reply r = new Reply();
            r.status = 302;
            r.contentType = "text/plain;charset=utf-8";
            r.body = new byte[0];
            r.location = location;
            return r;
        }

        /** An error body as the app's models read it: error_code, error (a key the app maps, or text it shows) and message. */
        static Reply error(int status, int errorCode, String error, String message) {
            return json(status, object("error_code", errorCode, "error", error, "message", message));
        }
    }

    private static final Pattern IMAGE = Pattern.compile("img/([A-Za-z0-9_]+?)(?:_(\\d+)x(\\d+))?\\.png");

    private final HttpServer http;
    private final ExecutorService executor;
    private final ShopState state;
    private final String base;
    private final Api api;
    private final Pages pages;
    private final BackgroundApi background;

    private ShopServer(ShopState state) throws IOException {
        this.state = state;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        api = new Api(state, base);
        pages = new Pages(state, base, api);
        background = new BackgroundApi(state);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server seeded from stubs/server/seed.json under the working directory (the project root). */
    public static ShopServer start() throws IOException {
        return start(Paths.get("stubs", "server", "seed.json"));
    }

    public static ShopServer start(Path seed) throws IOException {
        try (Reader reader = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            return new ShopServer(new ShopState((JSONObject) JSONValue.parse(reader)));
        }
    }

    /** Base address with a trailing slash, e.g. http://127.0.0.1:41234/ */
    public String url() {
        return base;
    }

    public ShopState state() {
        return state;
    }

    /** The push side and promoted coupons (BackgroundApi). */
    public BackgroundApi background() {
        return background;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        background.stop();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Req req = read(exchange);
            Reply reply;
            state.awaitRelease();
            synchronized (state) {
                reply = answer(req);
            }
            if (reply.location != null) {
                exchange.getResponseHeaders().set("Location", reply.location);
            }
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private static Req read(HttpExchange exchange) throws IOException {
        Req req = new Req();
        req.method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        req.path = URLDecoder.decode(path.startsWith("/") ? path.substring(1) : path, "UTF-8");
        req.userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
        parseForm(exchange.getRequestURI().getRawQuery(), req.params);
        if ("POST".equals(req.method)) {
            try (InputStream in = exchange.getRequestBody()) {
                parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), req.params);
            }
        }
        return req;
    }

    /** Reads name=value pairs (UTF-8, form encoding); the first value of a repeated name wins. */
    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.putIfAbsent(name, value);
        }
    }

    private Reply answer(Req req) throws IOException {
        try {
            ShopState.Failure failure = state.failures.get(req.path);
            if (failure != null) {
                return Reply.json(failure.status, object("error_code", failure.errorCode, "error", failure.error));
            }
            Matcher image = IMAGE.matcher(req.path);
            if (image.matches()) {
                return image(image.group(1), image.group(2), image.group(3));
            }
            if (Pages.serves(req.path)) {
                return pages.answer(req);
            }
            if (!req.path.startsWith("oauth/") && !state.sessions.containsKey(req.token())) {
                return Reply.error(401, 60003, "invalid_access_token", "登录已失效，请重新登录");
            }
            Reply reply = background.answer(req);
            reply = reply != null ? reply : api.answer(req);
            return reply != null ? reply : Reply.error(404, -1, "接口不存在", "接口不存在：" + req.path);
        } finally {
            // Recorded after answering, so DES payloads (like/import, upd/tbt) carry "decoded".
            state.calls.add(new ShopState.Call(req.method, req.path, req.params));
        }
    }

    /** A PNG of one colour taken from the name, sized by the _WxH suffix (64x64 without one). */
    private static Reply image(String name, String w, String h) throws IOException {
        int width = w == null ? 64 : Math.max(1, Math.min(1024, Integer.parseInt(w)));
        int height = h == null ? 64 : Math.max(1, Math.min(1024, Integer.parseInt(h)));
        float hue = (name.hashCode() & 0xffff) / 65535f;
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(hue, 0.45f, 0.9f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                picture.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        Reply r = new Reply();
        r.contentType = "image/png";
        r.body = out.toByteArray();
        return r;
    }

    @SuppressWarnings("unchecked")
    static JSONObject putAll(JSONObject o, Object... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    static JSONObject object(Object... keysAndValues) {
        return putAll(new JSONObject(), keysAndValues);
    }
}
