// Stand-in for the ad server the SDK talks to (not the real service): answers /config with the reply
// file of the requested ad type and prints every /report body. Loopback only.
// Run: java stubs/server/AdServer.java PORT CONFIG_DIR   (PORT 0 picks a free port)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServer {

    /** Every line the server has printed. */
    public static final List<String> LOG = Collections.synchronizedList(new ArrayList<String>());

    private static final Pattern AD_TYPE = Pattern.compile("\"adType\"\\s*:\\s*\"?(\\d+)");

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
    }

    /**
     * Starts the server on 127.0.0.1; dir holds one whole reply per ad type, named &lt;adType&gt;.json.
     */
    public static HttpServer start(int port, final String dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/config", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = readBody(exchange);
                Matcher matcher = AD_TYPE.matcher(body);
                String adType = matcher.find() ? matcher.group(1) : "";
                File file = new File(dir, adType + ".json");
                byte[] reply = file.isFile() ? Files.readAllBytes(file.toPath())
                        : ("{\"code\":500,\"message\":\"unknown adType " + adType + "\"}").getBytes(StandardCharsets.UTF_8);
                print("CONFIG " + body + " ct=" + exchange.getRequestHeaders().getFirst("Content-Type"));
                send(exchange, reply);
            }
        });
        server.createContext("/report", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                print("REPORT " + readBody(exchange).replace('\n', ' '));
                send(exchange, "{}".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        print("AdServer on http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    private static void print(String line) {
        LOG.add(line);
        System.out.println(line);
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, byte[] reply) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }
}
