/*
 * Stand-in for the forum server, which can't be had here: a small working server (JSON over HTTP,
 * com.sun.net.httpserver) that tests and the start run in their own JVM. It reads its forums, their
 * members and threads from forums.json beside it and computes every answer from that data and from
 * who is signed in. Clients are told apart by a session cookie. It answers one request at a time,
 * holding its own monitor (a test that holds it makes the app's requests wait).
 *
 *   GET  forum/{id}/config      the forum's config
 *   POST forum/{id}/login       userName, password -> the user (userId, userName, avatarUrl)
 *   POST forum/{id}/logout
 *   GET  forum/{id}/statistics  refused to guests of a restricted forum; figures in "hide" left out
 *   GET  avatar/{file}          a member's avatar image
 * A refusal is status 403 or 404 with {"message": ...}.
 */
package com.wellaren.forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class ForumServer {
    /** A client counts as online for this long after its last request to a forum. */
    private static final long ONLINE_MILLIS = 15 * 60 * 1000;

    private final JSONObject data;
    private final HttpServer server;
    private final Map<String, Session> sessions = new HashMap<>();

    private static final class Session {
        final Map<Long, Long> lastSeen = new HashMap<>();
        final Map<Long, JSONObject> members = new HashMap<>();
    }

    public ForumServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(read("forums.json"), "UTF-8"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (JSONException ex) {
                throw new IOException(ex);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException, JSONException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (path.length == 3 && path[1].equals("avatar")) {
            byte[] image = read(path[2]);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            return;
        }
        Session session = session(exchange);
        JSONObject forum = path.length == 4 && path[1].equals("forum") ? forum(Long.parseLong(path[2])) : null;
        if (forum == null) {
            answer(exchange, 404, message("No such forum."));
            return;
        }
        long forumId = forum.getLong("id");
        session.lastSeen.put(forumId, System.currentTimeMillis());
        switch (path[3]) {
            case "config":
                answer(exchange, 200, forum.getJSONObject("config"));
                break;
            case "login":
                Map<String, String> form = form(exchange);
                JSONObject member = member(forum, form.get("userName"));
                if (member == null || !member.getString("password").equals(form.get("password"))) {
                    answer(exchange, 403, message("Wrong user name or password."));
                    break;
                }
                session.members.put(forumId, member);
                answer(exchange, 200, new JSONObject().put("userId", member.getString("userId"))
                        .put("userName", member.getString("userName"))
                        .put("avatarUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/avatar/"
                                + member.getString("avatar")));
                break;
            case "logout":
                session.members.remove(forumId);
                answer(exchange, 200, new JSONObject());
                break;
            case "statistics":
                if (forum.getJSONObject("config").getString("restricted").equals("1")
                        && !session.members.containsKey(forumId))
                    answer(exchange, 403, message("Statistics are for members only."));
                else
                    answer(exchange, 200, statistics(forum));
                break;
            default:
                answer(exchange, 404, message("No such request."));
        }
    }

    private JSONObject statistics(JSONObject forum) throws JSONException {
        long forumId = forum.getLong("id");
        JSONArray threads = forum.getJSONArray("threads");
        int posts = 0;
        Set<String> authors = new HashSet<>();
        for (int t = 0; t < threads.length(); t++) {
            JSONArray threadPosts = threads.getJSONObject(t).getJSONArray("posts");
            posts += threadPosts.length();
            for (int p = 0; p < threadPosts.length(); p++)
                authors.add(threadPosts.getJSONObject(p).getString("author"));
        }
        int online = 0;
        int guests = 0;
        for (Session session : sessions.values()) {
            Long seen = session.lastSeen.get(forumId);
            if (seen != null && System.currentTimeMillis() - seen < ONLINE_MILLIS) {
                online++;
                if (!session.members.containsKey(forumId))
                    guests++;
            }
        }
        JSONObject statistics = new JSONObject().put("totalThreads", threads.length()).put("totalPosts", posts)
                .put("totalMembers", forum.getJSONArray("members").length()).put("activeMembers", authors.size())
                .put("totalOnline", online).put("guestOnline", guests);
        JSONArray hidden = forum.optJSONArray("hide");
        for (int h = 0; hidden != null && h < hidden.length(); h++)
            statistics.remove(hidden.getString(h));
        return statistics;
    }

    private Session session(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String id = cookie != null && cookie.startsWith("session=") ? cookie.substring(8) : null;
        if (id == null || !sessions.containsKey(id)) {
            id = UUID.randomUUID().toString();
            sessions.put(id, new Session());
            exchange.getResponseHeaders().set("Set-Cookie", "session=" + id + "; Path=/");
        }
        return sessions.get(id);
    }

    private JSONObject forum(long id) throws JSONException {
        JSONArray forums = data.getJSONArray("forums");
        for (int f = 0; f < forums.length(); f++)
            if (forums.getJSONObject(f).getLong("id") == id)
                return forums.getJSONObject(f);
        return null;
    }

    private static JSONObject member(JSONObject forum, String userName) throws JSONException {
        JSONArray members = forum.getJSONArray("members");
        for (int m = 0; m < members.length(); m++)
            if (members.getJSONObject(m).getString("userName").equals(userName))
                return members.getJSONObject(m);
        return null;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(readAll(exchange.getRequestBody()), "UTF-8").split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2)
                form.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
        }
        return form;
    }

    private static JSONObject message(String text) throws JSONException {
        return new JSONObject().put("message", text);
    }

    private static void answer(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
    }

    private static byte[] read(String name) throws IOException {
        try (InputStream in = ForumServer.class.getResourceAsStream(name)) {
            if (in == null)
                throw new IOException("No such file: " + name);
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }
}
