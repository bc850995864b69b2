/*
 * Stand-in for the rating web service that Rating sends to; the real service can't be had here.
 * Start it with `java stubs/RatingService.java [port] [file]` (8080 and ratings.txt unless given), and start
 * the app's JVM with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>: Rating's URL stays as written and the
 * proxy setting brings its request here. Each GET of /android/rating/talking.pl is answered with 200; the
 * rating it carries (type, stars, text and the user's pairs) is printed and appended to the file.
 */

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.Map;

public class RatingService {

    public static void main(String[] args) throws IOException {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        final Path file = Path.of(args.length > 1 ? args[1] : "ratings.txt");
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/android/rating/talking.pl", exchange -> {
            final Map<String, String> pairs = new LinkedHashMap<>();
            final String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                final String[] keyValue = pair.split("=", 2);
                pairs.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
            final String rating = "type=" + pairs.remove("type") + " stars=" + pairs.remove("rating")
                    + " text=\"" + pairs.remove("text") + "\" user=" + pairs + "\n";
            System.out.print(rating);
            Files.writeString(file, rating, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.out.println("Rating service stand-in on 127.0.0.1:" + port + ", keeping ratings in " + file);
    }
}
