package gd.shout.android.shoutapp.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.ShoutApplication;
import gd.shout.android.shoutapp.ShoutGlobal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <strong>Overview:</strong> The app's only way to the server. Every call is a POST of a JSON
 * object of its parameters to {base}api/&lt;method&gt;, answered by {"result": ...}; the base URL is
 * the default preference "SERVER_URL", else the resource server_url.
 *
 * Requests are sent one at a time, in the order they were made. Callbacks never come on the UI
 * thread (nor on a GlobalThreadPool worker): a failed call answers null, or false / 0 for Boolean
 * and Integer results.
 *
 * The session is the server's cookie, kept in {@link #cookieStore}, which is saved to the shared
 * preferences so that it survives a restart of the app.
 */
public class ShoutNetworking {
    final static String tag = "shout.api.ShoutNetworking";
    private static final String COOKIES_KEY = "COOKIES";
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private static ShoutNetworking instance;

    /**
     * The session's cookies; clearing it logs out.
     */
    public final CookieStore cookieStore;

    private final CookieManager cookieManager;
    private final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private final ExecutorService requestExecutor = Executors.newSingleThreadExecutor(daemonThreads("request"));
    private final ExecutorService callbackExecutor = Executors.newCachedThreadPool(daemonThreads("callback"));

    /**
     * Turns the "result" of an answer into the callback's type.
     */
    private interface Parser<T> {
        T parse(JsonNode result) throws Exception;
    }

    private ShoutNetworking() {
        cookieStore = new PersistentCookieStore();
        cookieManager = new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL);
    }

    /**
     * @return Global singleton instance of this class
     */
    public static synchronized ShoutNetworking getInstance() {
        if (instance == null) {
            instance = new ShoutNetworking();
        }
        return instance;
    }

    /**
     * @return Base URL of the server, ending in "/"
     */
    private String baseUrl() {
        Context context = ShoutApplication.context();
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("SERVER_URL", context.getString(R.string.server_url));
    }

    /**
     * @return Host name of the server
     */
    public String getHost() {
        return URI.create(baseUrl()).getHost();
    }

    // ---------------------------------------------------------------------------------------------
    // Session and sign-up

    /**
     * Signs in with a Facebook access token; the server sets the session cookie.
     */
    public void loginToApp(String facebookToken, CompletionListener<Boolean> callback) {
        call("loginToApp", params("token", facebookToken), BOOLEAN, false, callback);
    }

    public void getSignupState(CompletionListener<Integer> callback) {
        call("getSignupState", params(), INTEGER, 0, callback);
    }

    public void setSignupState(int state) {
        call("setSignupState", params("state", state), BOOLEAN, false, null);
    }

    /**
     * @param callback true when no one else has this e-mail address
     */
    public void validateEmail(String email, CompletionListener<Boolean> callback) {
        call("validateEmail", params("email", email), BOOLEAN, false, callback);
    }

    /**
     * @param callback true when no one else has this handle
     */
    public void validateUsername(String username, CompletionListener<Boolean> callback) {
        call("validateUsername", params("username", username), BOOLEAN, false, callback);
    }

    /**
     * Sends the logged in user's name, handle, e-mail address and picture URL.
     */
    public void saveMyProfile(String name, String handle, String email, String pic, CompletionListener<Boolean> callback) {
        call("saveMyProfile", params("name", name, "handle", handle, "email", email, "pic", pic), BOOLEAN, false, callback);
    }

    /**
     * Uploads a picture as PNG.
     * @param callback URL of the stored picture, or null
     */
    public void uploadProfilePic(final Bitmap bitmap, final CompletionListener<String> callback) {
        requestExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
                String url = null;
                try {
                    String body = request(baseUrl() + "api/uploadProfilePic", "POST", "image/png", png.toByteArray());
                    if (body != null) {
                        url = mapper.readTree(body).path("result").asText(null);
                    }
                } catch (Exception e) {
                    Log.e(tag, "uploadProfilePic failed", e);
                }
                answer(callback, url);
            }
        });
    }

    /**
     * Sends a code by SMS to the phone number, which the server keeps for the session.
     */
    public void smsGetCode(String phoneNumber) {
        call("smsGetCode", params("phone", phoneNumber), BOOLEAN, false, null);
    }

    /**
     * @param callback true when the code is the one sent to the session's phone number
     */
    public void smsCheckCode(CompletionListener<Boolean> callback, String code) {
        call("smsCheckCode", params("code", code), BOOLEAN, false, callback);
    }

    /**
     * @param traits the keys "trait1", "trait2" and "trait3"
     */
    public void sendTopTraits(Map<String, String> traits, CompletionListener<Boolean> callback) {
        call("sendTopTraits", params("traits", traits), BOOLEAN, false, callback);
    }

    public void getPercentile(CompletionListener<Integer> callback) {
        call("getPercentile", params(), INTEGER, 0, callback);
    }

    public void registerForGCM(String token) {
        call("registerForGCM", params("token", token), BOOLEAN, false, null);
    }

    // ---------------------------------------------------------------------------------------------
    // Social networks

    /**
     * @param callback {"1": url, ..., "4": url}: the sign-in page of each network (SocialNetworkType)
     */
    public void getSNAuthURLs(CompletionListener<JSONObject> callback) {
        call("getSNAuthURLs", params(), new Parser<JSONObject>() {
            @Override
            public JSONObject parse(JsonNode result) throws JSONException {
                return new JSONObject(result.toString());
            }
        }, null, callback);
    }

    /**
     * @param callback per network code, its tokens; the first is "" when the network is not linked
     */
    public void getAccessTokens(CompletionListener<Map<String, JSONArray>> callback) {
        call("getAccessTokens", params(), new Parser<Map<String, JSONArray>>() {
            @Override
            public Map<String, JSONArray> parse(JsonNode result) throws JSONException {
                Map<String, JSONArray> tokens = new HashMap<String, JSONArray>();
                Iterator<Map.Entry<String, JsonNode>> fields = result.fields();
                while (fields.hasNext()) {
                    Map.Entry<String, JsonNode> field = fields.next();
                    tokens.put(field.getKey(), new JSONArray(field.getValue().toString()));
                }
                return tokens;
            }
        }, null, callback);
    }

    public void detachSN(CompletionListener<Boolean> callback, String sn) {
        call("detachSN", params("sn", sn), BOOLEAN, false, callback);
    }

    /**
     * Links Google with a one-time server auth code.
     */
    public void authGoogle(CompletionListener<Boolean> callback, String code) {
        call("authGoogle", params("code", code), BOOLEAN, false, callback);
    }

    /**
     * Shares a text on a linked network.
     * @param callback false when that network is not linked
     */
    public void shareToSN(String sn, String entityID, String text, CompletionListener<Boolean> callback) {
        call("shareToSN", params("sn", sn, "id", entityID, "text", text), BOOLEAN, false, callback);
    }

    public void searchTwitter(String query, CompletionListener<List<TwitterSearchResult>> callback) {
        call("searchTwitter", params("query", query), listOf(new TypeReference<ArrayList<TwitterSearchResult>>() {}), null, callback);
    }

    /**
     * Links a Twitter screen name to a person.
     */
    public void linkTwitter(CompletionListener<Boolean> callback, String entityID, String screenName) {
        call("linkTwitter", params("id", entityID, "screenName", screenName), BOOLEAN, false, callback);
    }

    /**
     * Fetches a URL (e.g. a social network's callback on the server) with the session's cookies.
     * @param callback the body, or null unless the answer is 200
     */
    public void httpGet(final String url, final CompletionListener<String> callback) {
        requestExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    body = request(url, "GET", null, null);
                } catch (Exception e) {
                    Log.e(tag, "GET " + url + " failed", e);
                }
                answer(callback, body);
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    // People

    public void getTraitList(CompletionListener<List<String>> callback) {
        call("getTraitList", params(), STRINGS, null, callback);
    }

    public void getArchetypes(CompletionListener<List<Archetype>> callback) {
        call("getArchetypes", params(), new Parser<List<Archetype>>() {
            @Override
            public List<Archetype> parse(JsonNode result) {
                List<Archetype> archetypes = new ArrayList<Archetype>();
                for (JsonNode a : result) {
                    archetypes.add(new Archetype(a.path("index").asInt(), a.path("name").asText(), a.path("description").asText()));
                }
                return archetypes;
            }
        }, null, callback);
    }

    /**
     * @param entityID an ID, or "me" for the logged in user (whose ID is "-1" when there is no session)
     */
    public void getProfile(String entityID, CompletionListener<ShoutEntity> callback) {
        call("getProfile", params("id", entityID), ENTITY, null, callback);
    }

    public void getFollowing(String entityID, CompletionListener<List<ShoutEntity>> callback) {
        call("getFollowing", params("id", entityID), ENTITIES, null, callback);
    }

    public void getFollowers(String entityID, CompletionListener<List<ShoutEntity>> callback) {
        call("getFollowers", params("id", entityID), ENTITIES, null, callback);
    }

    public void getContacts(String entityID, CompletionListener<List<ShoutEntity>> callback) {
        call("getContacts", params("id", entityID), ENTITIES, null, callback);
    }

    /**
     * @param callback IDs of people the logged in user may endorse
     */
    public void getRandomContacts(int count, CompletionListener<List<String>> callback) {
        call("getRandomContacts", params("count", count), STRINGS, null, callback);
    }

    public void getEndorsableContactCount(CompletionListener<Integer> callback) {
        call("getEndorsableContactCount", params(), INTEGER, 0, callback);
    }

    /**
     * Never offers this person to endorse again.
     */
    public void putIgnore(String entityID) {
        call("putIgnore", params("id", entityID), BOOLEAN, false, null);
    }

    public void follow(String entityID, CompletionListener<Boolean> callback) {
        call("follow", params("id", entityID), BOOLEAN, false, callback);
    }

    public void unfollow(String entityID, CompletionListener<Boolean> callback) {
        call("unfollow", params("id", entityID), BOOLEAN, false, callback);
    }

    /**
     * @param state +1 or -1
     */
    public void endorse(String entityID, String trait, int state, CompletionListener<Boolean> callback) {
        call("endorse", params("id", entityID, "trait", trait, "state", state), BOOLEAN, false, callback);
    }

    // ---------------------------------------------------------------------------------------------
    // Shouts, comments and notifications

    public void getPostsByEntityID(CompletionListener<List<ShoutPost>> callback, String entityID, int limit) {
        call("getPostsByEntityID", params("id", entityID, "limit", limit), POSTS, null, callback);
    }

    /**
     * Shouts of the logged in user and of the people they follow, newest first.
     */
    public void getFeed(int limit, CompletionListener<List<ShoutPost>> callback) {
        call("getFeed", params("limit", limit), POSTS, null, callback);
    }

    /**
     * Shouts whose message holds the query (e.g. a #hashtag).
     */
    public void searchShouts(String query, int limit, CompletionListener<List<ShoutPost>> callback) {
        call("searchShouts", params("query", query, "limit", limit), POSTS, null, callback);
    }

    /**
     * A post by its ID; answered from {@link ShoutAPI}'s cache when it holds the post.
     */
    public void getPost(final String postID, final CompletionListener<ShoutPost> callback) {
        ShoutPost cached = ShoutAPI.getCachedPost(postID);
        if (cached != null) {
            answer(callback, cached);
            return;
        }
        call("getPost", params("postID", postID), new Parser<ShoutPost>() {
            @Override
            public ShoutPost parse(JsonNode result) throws Exception {
                ShoutPost post = POST.parse(result);
                ShoutAPI.putPost(postID, post);
                return post;
            }
        }, null, callback);
    }

    /**
     * Sends a shout to the people of the targets.
     * @param callback the new post, or null
     */
    public void postShout(String message, List<String> targets, CompletionListener<ShoutPost> callback) {
        call("postShout", params("message", message, "targets", targets), POST, null, callback);
    }

    public void likePost(String postID) {
        ShoutAPI.removePost(postID);
        call("likePost", params("postID", postID), BOOLEAN, false, null);
    }

    public void unlikePost(String postID) {
        ShoutAPI.removePost(postID);
        call("unlikePost", params("postID", postID), BOOLEAN, false, null);
    }

    public void getCommentsForPost(String postID, int limit, CompletionListener<List<ShoutComment>> callback) {
        call("getCommentsForPost", params("postID", postID, "limit", limit),
                listOf(new TypeReference<ArrayList<ShoutComment>>() {}), null, callback);
    }

    public void addComment(String postID, String message, CompletionListener<Boolean> callback) {
        ShoutAPI.removePost(postID);
        call("addComment", params("postID", postID, "message", message), BOOLEAN, false, callback);
    }

    public void likeComment(String commentID) {
        call("likeComment", params("commentID", commentID), BOOLEAN, false, null);
    }

    public void unlikeComment(String commentID) {
        call("unlikeComment", params("commentID", commentID), BOOLEAN, false, null);
    }

    /**
     * @param callback number of unread notifications
     */
    public void getNotificationCount(CompletionListener<Integer> callback) {
        call("getNotificationCount", params(), INTEGER, 0, callback);
    }

    /**
     * The newest notifications, which the server then marks as read.
     */
    public void getNotifications(int limit, CompletionListener<List<ShoutNotification>> callback) {
        call("getNotifications", params("limit", limit),
                listOf(new TypeReference<ArrayList<ShoutNotification>>() {}), null, callback);
    }

    // ---------------------------------------------------------------------------------------------
    // Transport

    private static final Parser<Boolean> BOOLEAN = new Parser<Boolean>() {
        @Override
        public Boolean parse(JsonNode result) {
            return result.asBoolean(false);
        }
    };

    private static final Parser<Integer> INTEGER = new Parser<Integer>() {
        @Override
        public Integer parse(JsonNode result) {
            return result.asInt(0);
        }
    };

    private static final Parser<List<String>> STRINGS = new Parser<List<String>>() {
        @Override
        public List<String> parse(JsonNode result) {
            List<String> strings = new ArrayList<String>();
            for (JsonNode s : result) {
                strings.add(s.asText());
            }
            return strings;
        }
    };

    private static final Parser<ShoutEntity> ENTITY = new Parser<ShoutEntity>() {
        @Override
        public ShoutEntity parse(JsonNode result) {
            return ShoutEntity.fromJson(result);
        }
    };

    private static final Parser<List<ShoutEntity>> ENTITIES = new Parser<List<ShoutEntity>>() {
        @Override
        public List<ShoutEntity> parse(JsonNode result) {
            List<ShoutEntity> entities = new ArrayList<ShoutEntity>();
            for (JsonNode e : result) {
                entities.add(ShoutEntity.fromJson(e));
            }
            return entities;
        }
    };

    private final Parser<ShoutPost> POST = new Parser<ShoutPost>() {
        @Override
        public ShoutPost parse(JsonNode result) throws IOException {
            return mapper.treeToValue(result, ShoutPost.class);
        }
    };

    private final Parser<List<ShoutPost>> POSTS = listOf(new TypeReference<ArrayList<ShoutPost>>() {});

    /**
     * A parser of a JSON array into a list of Jackson-annotated objects.
     */
    private <T> Parser<List<T>> listOf(final TypeReference<? extends ArrayList<T>> type) {
        return new Parser<List<T>>() {
            @Override
            public List<T> parse(JsonNode result) throws IOException {
                return mapper.readerFor(type).readValue(result);
            }
        };
    }

    /**
     * @param keysAndValues key, value, key, value, ...
     */
    private static Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /**
     * Posts the parameters to {base}api/method on the request thread and answers the parsed
     * result, or the fallback when the call fails.
     */
    private <T> void call(final String method, final Map<String, Object> params, final Parser<T> parser,
                          final T fallback, final CompletionListener<T> callback) {
        requestExecutor.execute(new Runnable() {
            @Override
            public void run() {
                T result = fallback;
                try {
                    String body = request(baseUrl() + "api/" + method, "POST", "application/json",
                            mapper.writeValueAsBytes(params));
                    if (body != null) {
                        JsonNode answer = mapper.readTree(body).get("result");
                        if (answer != null && !answer.isNull()) {
                            result = parser.parse(answer);
                        }
                    }
                } catch (Exception e) {
                    Log.e(tag, method + " failed", e);
                }
                answer(callback, result);
            }
        });
    }

    /**
     * Hands a result to the callback on a callback thread.
     */
    private <T> void answer(final CompletionListener<T> callback, final T result) {
        if (callback != null) {
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.complete(result);
                }
            });
        }
    }

    /**
     * One HTTP exchange with the session's cookies; Set-Cookie headers of the answer are kept.
     * @return the body of a 200 answer, else null
     */
    private String request(String url, String method, String contentType, byte[] body) throws IOException {
        URI uri = URI.create(url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestMethod(method);
            for (Map.Entry<String, List<String>> header : cookieManager.get(uri, Collections.<String, List<String>>emptyMap()).entrySet()) {
                for (String value : header.getValue()) {
                    connection.addRequestProperty(header.getKey(), value);
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = connection.getResponseCode();
            cookieManager.put(uri, connection.getHeaderFields());
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : readAll(in);
            if (code != HttpURLConnection.HTTP_OK) {
                Log.w(tag, method + " " + url + " -> " + code + " " + text);
                return null;
            }
            return text;
        } finally {
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    private static ThreadFactory daemonThreads(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "ShoutNetworking-" + name);
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    /**
     * A cookie store that writes its cookies to the shared preferences on every change and reads
     * them back when built; cookies with an expiry keep it across restarts.
     */
    private static class PersistentCookieStore implements CookieStore {
        private final CookieStore memory = new CookieManager().getCookieStore();
        /** (URI, cookie, expiry in ms or -1) of every cookie, in the order they were added */
        private final List<Object[]> entries = new ArrayList<Object[]>();

        PersistentCookieStore() {
            try {
                JSONArray saved = new JSONArray(preferences().getString(COOKIES_KEY, "[]"));
                for (int i = 0; i < saved.length(); i++) {
                    JSONObject c = saved.getJSONObject(i);
                    HttpCookie cookie = new HttpCookie(c.getString("name"), c.getString("value"));
                    cookie.setDomain(c.optString("domain", null));
                    cookie.setPath(c.optString("path", null));
                    cookie.setVersion(c.optInt("version", 0));
                    cookie.setSecure(c.optBoolean("secure", false));
                    cookie.setHttpOnly(c.optBoolean("http_only", false));
                    long expiry = c.optLong("expiry", -1);
                    if (expiry != -1) {
                        long remaining = (expiry - System.currentTimeMillis()) / 1000;
                        if (remaining <= 0) {
                            continue;
                        }
                        cookie.setMaxAge(remaining);
                    }
                    URI uri = c.has("uri") ? URI.create(c.getString("uri")) : null;
                    memory.add(uri, cookie);
                    entries.add(new Object[]{uri, cookie, expiry});
                }
            } catch (JSONException e) {
                Log.e(tag, "saved cookies unreadable", e);
            }
        }

        @Override
        public synchronized void add(URI uri, HttpCookie cookie) {
            memory.add(uri, cookie);
            removeEntry(cookie);
            if (cookie.getMaxAge() != 0) {
                long expiry = cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000;
                entries.add(new Object[]{uri, cookie, expiry});
            }
            save();
        }

        @Override
        public List<HttpCookie> get(URI uri) {
            return memory.get(uri);
        }

        @Override
        public List<HttpCookie> getCookies() {
            return memory.getCookies();
        }

        @Override
        public List<URI> getURIs() {
            return memory.getURIs();
        }

        @Override
        public synchronized boolean remove(URI uri, HttpCookie cookie) {
            boolean removed = memory.remove(uri, cookie);
            removeEntry(cookie);
            save();
            return removed;
        }

        @Override
        public synchronized boolean removeAll() {
            boolean removed = memory.removeAll();
            entries.clear();
            save();
            return removed;
        }

        /** Drops the entry of a cookie equal to this one (same name, domain and path). */
        private void removeEntry(HttpCookie cookie) {
            for (Iterator<Object[]> i = entries.iterator(); i.hasNext(); ) {
                if (i.next()[1].equals(cookie)) {
                    i.remove();
                }
            }
        }

        private void save() {
            JSONArray saved = new JSONArray();
            try {
                for (Object[] entry : entries) {
                    HttpCookie cookie = (HttpCookie) entry[1];
                    JSONObject c = new JSONObject();
                    if (entry[0] != null) {
                        c.put("uri", entry[0].toString());
                    }
                    c.put("name", cookie.getName());
                    c.put("value", cookie.getValue());
                    c.put("domain", cookie.getDomain());
                    c.put("path", cookie.getPath());
                    c.put("version", cookie.getVersion());
                    c.put("secure", cookie.getSecure());
                    c.put("http_only", cookie.isHttpOnly());
                    c.put("expiry", entry[2]);
                    saved.put(c);
                }
            } catch (JSONException e) {
                Log.e(tag, "cookies not saved", e);
            }
            preferences().edit().putString(COOKIES_KEY, saved.toString()).apply();
        }

        private static SharedPreferences preferences() {
            return ShoutApplication.context().getSharedPreferences(ShoutGlobal.SHOUT_PREFERENCES, Context.MODE_PRIVATE);
        }
    }
}
