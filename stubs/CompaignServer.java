// Stand-in for the campaign server, which cannot be had here: answers the app's
// GET /notify?compaignId=<id> with the file <folder>/<id>.json (a NotifyInfoBean),
// or {"enabled":false} when there is no such file.
// Run: java stubs/CompaignServer.java <port> <folder>
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class CompaignServer {
    public static void main(String[] args) throws Exception {
        Path folder = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/notify", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String id = query == null ? "" : query.replaceAll(".*compaignId=([0-9]+).*", "$1");
            Path file = folder.resolve(id + ".json");
            byte[] body = id.matches("[0-9]+") && Files.isRegularFile(file)
                    ? Files.readAllBytes(file) : "{\"enabled\":false}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("CompaignServer on http://127.0.0.1:" + args[0] + " serving " + folder.toAbsolutePath());
    }
}
