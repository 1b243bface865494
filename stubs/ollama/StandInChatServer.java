// Stand-in for an Ollama chat server: answers POST /api/chat on loopback in Ollama's format, with a
// reply made from the request it got (by default the last user message and how many messages came before it).
package ollama;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

public final class StandInChatServer implements AutoCloseable {
    private final HttpServer server;
    private final List<JsonObject> requests = new CopyOnWriteArrayList<>();
    private volatile Function<JsonObject, String> answer = StandInChatServer::echo;

    /** Port 0 picks a free port. */
    public StandInChatServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/chat", exchange -> {
            byte[] body;
            int status = 200;
            try {
                JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                requests.add(request);
                JsonObject reply = new JsonObject();
                reply.addProperty("role", "assistant");
                reply.addProperty("content", answer.apply(request));
                JsonObject response = new JsonObject();
                // A missing model gives an empty name here; Ollama rejects the request.
                response.addProperty("model", request.has("model") ? request.get("model").getAsString() : "");
                response.add("message", reply);
                // One reply with done true is sent even when stream is not false, unlike Ollama,
                // which streams by default.
                response.addProperty("done", true);
                body = response.toString().getBytes(StandardCharsets.UTF_8);
            } catch (RuntimeException e) {
                status = 400;
                body = ("{\"error\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    private static String echo(JsonObject request) {
        JsonArray messages = request.getAsJsonArray("messages");
        String last = "";
        for (var m : messages) {
            JsonObject message = m.getAsJsonObject();
            if ("user".equals(message.get("role").getAsString())) last = message.get("content").getAsString();
        }
        return "You said \"" + last + "\" after " + (messages.size() - 1) + " earlier messages.";
    }

    /** Replaces how the reply is made from the request (by default it echoes the last user message). */
    public void answer(Function<JsonObject, String> maker) { answer = maker; }

    public int port() { return server.getAddress().getPort(); }

    /** Every request body received so far, in order. */
    public List<JsonObject> requests() { return List.copyOf(requests); }

    @Override public void close() { server.stop(0); }

    public static void main(String[] args) throws IOException {
        StandInChatServer server = new StandInChatServer(args.length > 0 ? Integer.parseInt(args[0]) : 11434);
        System.out.println("Stand-in AI chat server on http://127.0.0.1:" + server.port() + "/api/chat");
    }
}
