/*
 * Routes every call through send, which builds the module URL, carries one session cookie shared
 * by all modules, posts a form when given one and parses the JSON body of both success and error
 * answers. loadConfig and loadUser store what they read on the module's shared ForumState, while
 * getStatistics and signOut hand their outcome back. setCredentials must come before loadUser.
 */
package com.wellaren.manager;

import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.data.model.ForumState;
import com.wellaren.util.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Talks to the forum server (JSON over HTTP at the given base address) and keeps one ForumState
 * per module, the credentials to sign in with and the server's session cookie.
 */
public final class ForumCache {
    public String userName;
    public String password;
    private final String baseUrl;
    /**
     * Filled on demand and read only through getForumState, which is synchronized because
     * background tasks and the main thread both call it.
     */
    private final Map<Long, ForumState> forumStates = new HashMap<>();
    /**
     * Only the name=value part of the server's Set-Cookie; null until one arrives, then sent with
     * every request.
     */
    private String sessionCookie;

    public ForumCache(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public synchronized ForumState getForumState(long moduleId) {
        // The same id always yields the same instance, so config and user set by a background load
        // land on the object the screens hold.
        ForumState forumState = forumStates.get(moduleId);
        if (forumState == null) {
            forumState = new ForumState(moduleId);
            forumStates.put(moduleId, forumState);
        }
        return forumState;
    }

    public boolean hasCredentials() {
        return userName != null && password != null;
    }

    public void setCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public void loadConfig(long moduleId) throws IOException {
        CacheResult<JSONObject> answer = send("GET", moduleId, "config", null);
        // A refusal throws with the server's message, which may be null, and leaves any earlier
        // config in place.
        if (!answer.success)
            throw new IOException(answer.message);
        ForumState.Config config = new ForumState.Config();
        config.allowGuestPeople = answer.data.optString("allowGuestPeople", null);
        config.allowSignUp = answer.data.optString("allowSignUp", null);
        config.allowGuestSearch = answer.data.optString("allowGuestSearch", null);
        config.restricted = answer.data.optString("restricted", null);
        config.messages = answer.data.optString("messages", null);
        config.conversations = answer.data.optString("conversations", null);
        getForumState(moduleId).config = config;
    }

    /**
     * Signs in with the held credentials and sets the module's user. Without credentials nothing
     * is sent and the user stays a guest.
     *
     * @return the server's refusal, or null
     */
    public String loadUser(long moduleId) throws IOException {
        if (!hasCredentials())
            return null;
        // Both values are URL-encoded, so an & or = inside a password cannot split the form
        // fields.
        CacheResult<JSONObject> answer = send("POST", moduleId, "login", "userName="
                + URLEncoder.encode(userName, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));
        if (!answer.success)
            return answer.message;
        ForumState.User user = new ForumState.User();
        user.userId = answer.data.optString("userId", null);
        user.userName = answer.data.optString("userName", null);
        user.avatarUrl = answer.data.optString("avatarUrl", null);
        getForumState(moduleId).user = user;
        return null;
    }

    /** Signs out at the server; false when it refused or could not be reached. */
    public boolean signOut(long moduleId) {
        try {
            return send("POST", moduleId, "logout", "").success;
        } catch (IOException ex) {
            ErrorLogger.log(ex);
            return false;
        }
    }

    /**
     * A refusal comes back in the result rather than as an exception; data stays null unless the
     * answer succeeded.
     */
    public CacheResult<ForumStatistics> getStatistics(long moduleId) throws IOException {
        CacheResult<JSONObject> answer = send("GET", moduleId, "statistics", null);
        CacheResult<ForumStatistics> result = new CacheResult<>();
        result.success = answer.success;
        result.message = answer.message;
        if (answer.success) {
            result.data = new ForumStatistics();
            result.data.totalThreads = figure(answer.data, "totalThreads");
            result.data.totalPosts = figure(answer.data, "totalPosts");
            result.data.totalMembers = figure(answer.data, "totalMembers");
            result.data.activeMembers = figure(answer.data, "activeMembers");
            result.data.totalOnline = figure(answer.data, "totalOnline");
            result.data.guestOnline = figure(answer.data, "guestOnline");
        }
        return result;
    }

    private static Long figure(JSONObject json, String name) {
        // has is checked first because optLong gives 0 for a missing key; e.g. {"totalPosts":5}
        // yields 5 for totalPosts and null for totalThreads.
        return json.has(name) ? json.optLong(name) : null;
    }

    /** Sends one request for the module; success is false when the server refused it. */
    private CacheResult<JSONObject> send(String method, long moduleId, String action, String form) throws IOException {
        // baseUrl must end with a slash; e.g. a base ending in /api/, module 2 and action config
        // give .../api/forum/2/config.
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "forum/" + moduleId + "/" + action).openConnection();
        connection.setRequestMethod(method);
        if (sessionCookie != null)
            connection.setRequestProperty("Cookie", sessionCookie);
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        CacheResult<JSONObject> result = new CacheResult<>();
        // getResponseCode throws IOException when the server cannot be reached, and signOut turns
        // that into false. Otherwise any status below 400 counts as success, and a 4xx or 5xx
        // answer is read from the error stream.
        result.success = connection.getResponseCode() < 400;
        String cookie = connection.getHeaderField("Set-Cookie");
        if (cookie != null)
            sessionCookie = cookie.split(";", 2)[0];
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = result.success ? connection.getInputStream() : connection.getErrorStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; )
                body.write(buffer, 0, n);
        }
        try {
            // Every answer, success or not, must be a JSON object; an empty body or an HTML page
            // becomes an IOException.
            result.data = new JSONObject(body.toString("UTF-8"));
        } catch (JSONException ex) {
            throw new IOException(ex);
        }
        // A missing message gives null; ForumSignInActivity shows this value as its refusal text.
        result.message = result.data.optString("message", null);
        return result;
    }

    /** The outcome of a request: whether it succeeded, its data, and the server's message. */
    public static final class CacheResult<T> {
        public boolean success;
        public T data;
        public String message;
    }
}
