import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN for the game's score server, which cannot be had. It listens on localhost, takes the
 * result the game POSTs ("MAXX3X/R/stage/time/points/falls/name", stage T for the whole
 * campaign), checks its form, keeps and prints what it accepted, and answers the game's success
 * line or an error line. Start: java stubs/ScoreServer.java [port] (default 8765).
 */
public final class ScoreServer {
    static final String SAVED = "INF/Wynik zostal wprowadzony.";
    static final Pattern RESULT = Pattern.compile("MAXX3X/R/(\\d+|T)/(\\d+)/(\\d+)/(\\d+)/(.+)");

    final List<String> accepted = new ArrayList<>();
    final HttpServer server;

    ScoreServer(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int ch = in.read(); ch != -1; ch = in.read())
                body.write(ch);
            String reply = answer(body.toString("UTF-8"));
            byte[] bytes = (reply + "\n").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    synchronized String answer(String message) {
        Matcher m = RESULT.matcher(message.trim());
        if (!m.matches()) {
            System.out.println("refused: " + message);
            return "ERR/Niepoprawny wynik.";
        }
        String entry = "stage " + m.group(1) + ", time " + m.group(2) + " s, points " + m.group(3) + ", falls "
                + m.group(4) + ", name " + m.group(5);
        accepted.add(entry);
        System.out.println("accepted: " + entry);
        return SAVED;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        new ScoreServer(port);
        System.out.println("score server stand-in on http://localhost:" + port + "/");
    }
}
