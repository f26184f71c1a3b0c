package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in (test code, not the real thing) for the app's three outside servers, which live at fixed
 * addresses in the app (203.0.113.x, 172.17.4.240, www.share-host.example, www.sample-host.example)
 * and cannot be reached here:
 * - lightning data: mgetlast15Set.php, test_calviza01.php, test_feed01.php and test_site01.php, under
 *   /LLSApp/ or at the root, answer the file strikes.json of the data folder
 *   (a JSON array of {"DAT":"yyyy-MM-ddTHH:mm:ss","LAT":"..","LON":"..","AMP":"..","TYP":"1" or "2"});
 * - weather: /LLSApp/getWeatherData.php answers the file weather.json of the data folder;
 * - licence: /lightning_warning/api/check_activation/<device id> answers "3" (not activated) and
 *   /lightning_warning/api/send_activation_code_data/<code> and .../send_activation_code_data_new/<code>/<device id>
 *   answer "wrong_code". This stand-in never grants an activation: no option, file or setting makes it
 *   answer 1, 2 or a number of days.
 * Anything else is 404. The data files are read on every request, so they can be changed while the app runs.
 * It listens on loopback only; the app reaches it through the JVM proxy settings
 * (http.proxyHost=127.0.0.1, http.proxyPort=its port), so requests arrive with the absolute URI.
 * Run: java stubs/server/stubserver/StubServer.java [port, default 8080] [data folder, default stubs/server/data]
 */
public class StubServer {

    private final HttpServer server;

    private StubServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on loopback; port 0 picks a free port. */
    public static StubServer start(int port, File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        for (String name : new String[] {"mgetlast15Set.php", "test_calviza01.php", "test_feed01.php", "test_site01.php"}) {
            server.createContext("/" + name, reply(new File(dataDir, "strikes.json"), null));
            server.createContext("/LLSApp/" + name, reply(new File(dataDir, "strikes.json"), null));
        }
        server.createContext("/LLSApp/getWeatherData.php", reply(new File(dataDir, "weather.json"), null));
        server.createContext("/lightning_warning/api/check_activation/", reply(null, "3"));
        server.createContext("/lightning_warning/api/send_activation_code_data/", reply(null, "wrong_code"));
        server.createContext("/lightning_warning/api/send_activation_code_data_new/", reply(null, "wrong_code"));
        server.start();
        return new StubServer(server);
    }

    /** Answers the file's content as JSON, or else the fixed text as plain text. */
    private static HttpHandler reply(final File file, final String text) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (file != null && !exchange.getRequestURI().getPath().equals(exchange.getHttpContext().getPath())) {
                    exchange.sendResponseHeaders(404, -1); // contexts match by prefix; data paths must match exactly
                    exchange.close();
                    return;
                }
                byte[] body = file != null ? Files.readAllBytes(file.toPath()) : text.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type",
                        (file != null ? "application/json" : "text/plain") + "; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        };
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        System.out.println("stub server on 127.0.0.1:" + start(port, dataDir).getPort());
    }
}
