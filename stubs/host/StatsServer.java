// Stand-in for the game server's stats HTTP API, on 127.0.0.1: GET /v1/stats/NAME answers each
// player's money from a properties file of name=money, for the one valid key.
// Arguments: PORT KEY FILE.
package host;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class StatsServer {
    private static final String PATH = "/v1/stats/";

    public static void main(String[] args) throws IOException {
        String key = args[1];
        Properties money = new Properties();
        try (Reader in = Files.newBufferedReader(Path.of(args[2]))) {
            money.load(in);
        }
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext(PATH, exchange -> {
            String value = money.getProperty(exchange.getRequestURI().getPath().substring(PATH.length()));
            int status = !key.equals(exchange.getRequestHeaders().getFirst("Authorization")) ? 401
                    : value == null ? 404 : 200;
            String body = status == 200 ? "{\"result\":{\"money\":" + value + "}}" : "{\"status\":" + status + "}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("Stats API stand-in at http://127.0.0.1:" + args[0] + PATH);
    }
}
