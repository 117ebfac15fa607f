// Stand-in for the app's config server behind http://adserver.example/Ads/Services/app_services.php,
// which is not served here. GET app_services.php?app_id=<id> answers with the JSON kept in
// <configs>/<id>.json (stubs/app_services by default), and 404 for an app id with no config.
// It listens on 127.0.0.1 port 80; stubs/hosts points adserver.example there.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ConfigServer {

    public static final File DEFAULT_CONFIGS = new File("stubs/app_services");

    /** Starts serving the configs kept in the given folder, one <app id>.json each. */
    public static HttpServer start(File configs) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/Ads/Services/app_services.php", exchange -> answer(exchange, configs));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, File configs) throws IOException {
        String appId = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("app_id=")) {
                appId = URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8);
            }
        }
        File config = appId == null ? null : new File(configs, appId + ".json");
        boolean found = config != null && !appId.contains("/") && config.isFile();
        byte[] body = found ? Files.readAllBytes(config.toPath())
                : "no config for this app id".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", found ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(found ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
