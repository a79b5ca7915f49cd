// Stand-in for the channel server, which can't be had here: answers GET tv.php?id=&page= with the
// channels of category page read from stubs/channels.tsv (category, m1, m2, m3 a line) for each
// request, as JSON {"results":[{"m1":..,"m2":..,"m3":..}]}.
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChannelServer {
    /** Serves on 127.0.0.1 at the port given, or a free one for 0. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/tv.php", exchange -> {
            String page = null;
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue[0].equals("page") && keyValue.length == 2) {
                    page = URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8);
                }
            }
            List<Map<String, String>> results = new ArrayList<>();
            for (String line : Files.readAllLines(Paths.get("stubs/channels.tsv"))) {
                String[] fields = line.split("\t");
                if (fields[0].equals(page)) {
                    results.add(Map.of("m1", fields[1], "m2", fields[2], "m3", fields[3]));
                }
            }
            byte[] body = new Gson().toJson(Map.of("results", results)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }
}
