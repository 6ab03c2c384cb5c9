/*
 * Stand-in for the two servers that the app talks to and that cannot be had here: the forum's
 * server (under /forum) and the app's backend (under /backend). A JDK HttpServer on a free
 * loopback port, working from a data file (stubs/forum-data.json) that a run can replace or change
 * through data.
 */
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.wellaren.model.auth.LoginRequest;
import com.wellaren.model.auth.LoginResult;
import com.wellaren.model.forum.ForumData;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class StubServer implements HttpHandler {
    public static final class Data {
        public ForumData.Settings settings;
        public List<Member> members;
    }

    public static final class Member {
        public String username;
        public String password;
        public ForumData.User user;
    }

    public final Data data;
    /** Open forum sessions: the cookie and its token. */
    public final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    private final Gson gson = new Gson();
    private final HttpServer server;

    public StubServer(String dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, Data.class);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String json = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<?, ?> body = gson.fromJson(json, Map.class);
        int code = 200;
        Object reply = null;
        switch (exchange.getRequestURI().getPath()) {
            case "/forum/settings":
                reply = data.settings;
                break;
            case "/forum/login":
                code = 403;
                for (Member member : data.members) {
                    if (member.username.equals(body.get("username")) && member.password.equals(body.get("password"))) {
                        String cookie = "session=" + UUID.randomUUID();
                        String token = UUID.randomUUID().toString();
                        sessions.put(cookie, token);
                        exchange.getResponseHeaders().add("Set-Cookie", cookie);
                        Map<String, Object> login = new HashMap<String, Object>();
                        login.put("user", member.user);
                        login.put("token", token);
                        reply = login;
                        code = 200;
                    }
                }
                break;
            case "/forum/logout":
                String cookie = exchange.getRequestHeaders().getFirst("Cookie");
                code = cookie != null && sessions.remove(cookie, body.get("token")) ? 200 : 404;
                break;
            case "/backend/login":
                LoginRequest request = gson.fromJson(json, LoginRequest.class);
                LoginResult result = new LoginResult();
                result.status = "INVALID_TOKEN";
                if ("GOOGLE".equals(request.provider) && request.token != null && !request.token.isEmpty()) {
                    result.status = "SUCCESS";
                    result.sessionToken = UUID.randomUUID().toString();
                }
                reply = result;
                break;
            default:
                code = 404;
        }
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
