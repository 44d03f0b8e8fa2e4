// Stand-in for the app's mobile service, which can't be had here: a small HTTP server on loopback
// that takes POST /api/logEvent and /api/submitFeedback, prints each JSON body it receives and
// keeps it for whoever asks. Not part of the app. Run: java stubs/server/mobileservice/MobileService.java [port]
package mobileservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class MobileService {
    private final HttpServer mServer;
    private final List<String> mReceived = new ArrayList<>();

    public MobileService(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/api/logEvent", this::record);
        mServer.createContext("/api/submitFeedback", this::record);
        mServer.start();
    }

    /** The address to hand to the app as mobile.service.url. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** Every body received so far, each as "api body". */
    public synchronized List<String> received() {
        return new ArrayList<>(mReceived);
    }

    public void stop() {
        mServer.stop(0);
    }

    private void record(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String api = exchange.getRequestURI().getPath().substring("/api/".length());
        synchronized (this) {
            mReceived.add(api + " " + body);
        }
        System.out.println("mobile service received " + api + ": " + body);
        byte[] reply = "{}".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    public static void main(String[] args) throws IOException {
        MobileService service = new MobileService(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("mobile service listening on " + service.url());
    }
}
