package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.json.JSONObject;

/**
 * Stand-in for the services the library posts to: one small HTTP server on 127.0.0.1 with the
 * anti-addiction service (/users/), the CDKEY code service (/gamecode/) and the order server (/order/).
 * start() also points the clients' settings (system properties) at it.
 */
public class StandInServer {
    private static int port;

    public static synchronized int start() throws IOException {
        if (port == 0) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/users/", new AntiAddictionService());
            server.createContext("/gamecode/", new CodeService());
            server.createContext("/order/", new OrderService());
            server.start();
            port = server.getAddress().getPort();
        }
        String base = "http://127.0.0.1:" + port;
        System.setProperty("anti.api.url", base + "/users/");
        System.setProperty("gamecode.api.url", base + "/gamecode/");
        System.setProperty("order.api.url", base + "/order/");
        return port;
    }

    public static byte[] body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    public static void ok(HttpExchange exchange, byte[] body) throws IOException {
        send(exchange, 200, body);
    }

    /**
     * A service's error answer: HTTP 400 with {"code":..,"message":..}.
     */
    public static void error(HttpExchange exchange, int code, String message) throws IOException {
        try {
            send(exchange, 400, new JSONObject().put("code", code).put("message", message).toString().getBytes("UTF-8"));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
