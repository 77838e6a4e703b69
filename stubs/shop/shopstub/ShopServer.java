// Stand-in for the shop's KanCart server (a Zen Cart shop with zencartapi/kc_server.php), which
// can't be had. A small HTTP server on 127.0.0.1 that answers the app's KanCart.* form posts from
// catalogue.json and real state (see KanCart), takes push tokens at webservices/insert_updatedata.php,
// serves the solid-colour PNG images its answers name and a plain PayPal redirect page.
// Tests start it and point the app at url() through the system property shop.url.
package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShopServer {
    private static final String PATH = "/zencart/zenapp_premium";

    private final HttpServer http;
    private final ExecutorService executor;
    private final String storeStatus;
    private volatile KanCart shop;
    private final Map<String, String> failing = new ConcurrentHashMap<>();

    private ShopServer(String storeStatus) throws IOException {
        this.storeStatus = storeStatus;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shop-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        shop = new KanCart(url(), storeStatus);
    }

    /** Starts a shop on a free port; storeStatus "0" (or null) is a shop with a cart, anything else catalogue mode. */
    public static ShopServer start(String storeStatus) {
        try {
            ShopServer s = new ShopServer(storeStatus);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The value for the system property shop.url. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + PATH;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Reloads the catalogue and forgets users, sessions, carts, orders, reviews, tokens and payment approval. */
    public void reset() {
        reset(storeStatus);
    }

    /** The same as reset(), with the shop in the given store status ("0": a shop with a cart; another value: catalogue mode). */
    public void reset(String status) {
        shop = new KanCart(url(), status);
        failing.clear();
    }

    /**
     * For a test of the app's error paths: until the next reset, the method (or the path of a call
     * that names none) is answered with the given reply, an empty one as a server error (HTTP 500);
     * a null reply answers it again.
     */
    public void fail(String method, String reply) {
        if (reply == null) failing.remove(method);
        else failing.put(method, reply);
    }

    /** The push tokens received at insert_updatedata.php, oldest first. */
    public List<String> tokens() {
        return shop.tokens();
    }

    /** Whether the card and PayPal services approve payments (false until a test says otherwise). */
    public void approvePayments(boolean approve) {
        shop.approvePayments(approve);
    }

    /** Publishes the reviews waiting for approval; returns how many there were. */
    public int approveReviews() {
        return shop.approveReviews();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            KanCart k = shop;
            String path = ex.getRequestURI().getPath();
            String rest = path.startsWith(PATH) ? path.substring(PATH.length()) : "";
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            form(new String(body(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            String failure = failing.get(p.getOrDefault("method", rest));
            if (failure != null && (rest.equals("/zencartapi/kc_server.php") || rest.equals("/webservices/insert_updatedata.php"))) {
                send(ex, failure.isEmpty() ? 500 : 200, "text/plain", failure.getBytes(StandardCharsets.UTF_8));
            } else if (rest.equals("/zencartapi/kc_server.php")) {
                send(ex, 200, "application/json; charset=utf-8", k.call(p).getBytes(StandardCharsets.UTF_8));
            } else if (rest.equals("/webservices/insert_updatedata.php")) {
                send(ex, 200, "application/json; charset=utf-8", k.token(p).getBytes(StandardCharsets.UTF_8));
            } else if (rest.startsWith("/images/") && rest.endsWith(".png")
                    && k.images.containsKey(rest.substring(8, rest.length() - 4))) {
                send(ex, 200, "image/png", png(k.images.get(rest.substring(8, rest.length() - 4))));
            } else if (rest.equals("/paypal/express_checkout")) {
                String page = "<html><head><title>PayPal</title></head><body><h1>PayPal Express Checkout</h1>"
                        + "<p>Token " + p.getOrDefault("token", "").replaceAll("[^A-Za-z0-9-]", "") + "</p>"
                        + "<p>This is the shop's stand-in PayPal page; the payment is confirmed by the shop.</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void form(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] body(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    private static byte[] png(String rgb) throws IOException {
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        int c = Integer.parseInt(rgb, 16);
        for (int y = 0; y < 120; y++)
            for (int x = 0; x < 120; x++)
                img.setRGB(x, y, c);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
