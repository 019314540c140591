/*
 * Stand-in for the YouTube servers, which can't be reached here: one small HTTP server on
 * 127.0.0.1 serving the YouTube Data API calls that the app makes (under youtube/v3/), the
 * comments feed (feeds/api/videos/{id}/comments), the OAuth token refresh (o/oauth2/token) and
 * plain thumbnails (thumbs/), computed from seed.json beside this folder and from the state that
 * the calls change (subscriptions, ratings, playlist items, posted comments), kept in memory.
 */
package stub.youtube;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;

public class YouTubeStubServer {

    private static final Pattern FEED = Pattern.compile("/feeds/api/videos/([^/]+)/comments");
    private static final Pattern CONTENT = Pattern.compile("<content>(.*)</content>", Pattern.DOTALL);

    private final HttpServer server;
    private final String root;
    private final Map<String, JSONObject> channels = new LinkedHashMap<>();
    private final Map<String, JSONObject> videos = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> comments = new HashMap<>();
    private final List<String> commentsDisabled = new ArrayList<>();
    private final Map<String, Long> subscriberCounts = new HashMap<>();
    private final List<String> subscriptions = new ArrayList<>();
    private final Map<String, String> ratings = new HashMap<>();
    private final Map<String, JSONObject> playlists = new LinkedHashMap<>();
    private final JSONObject user;
    private String accessToken;
    private int tokenCount;
    private int quota = Integer.MAX_VALUE;

    private YouTubeStubServer(JSONObject seed) throws IOException, JSONException {
        for (JSONObject channel : objects(seed.getJSONArray("channels"))) {
            channels.put(channel.getString("id"), channel);
            subscriberCounts.put(channel.getString("id"), channel.getLong("subscriberCount"));
        }
        for (JSONObject video : objects(seed.getJSONArray("videos"))) {
            videos.put(video.getString("id"), video);
        }
        JSONObject seedComments = seed.getJSONObject("comments");
        for (String videoId : videos.keySet()) {
            comments.put(videoId, seedComments.has(videoId) ? objects(seedComments.getJSONArray(videoId)) : new ArrayList<>());
        }
        for (int i = 0; i < seed.getJSONArray("commentsDisabled").length(); i++) {
            commentsDisabled.add(seed.getJSONArray("commentsDisabled").getString(i));
        }
        user = seed.getJSONObject("user");
        accessToken = user.getString("accessToken");
        for (int i = 0; i < user.getJSONArray("subscriptions").length(); i++) {
            subscriptions.add(user.getJSONArray("subscriptions").getString(i));
        }
        for (JSONObject playlist : objects(user.getJSONArray("playlists"))) {
            playlists.put(playlist.getString("id"), playlist);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", exchange -> {
            try {
                synchronized (this) {
                    handle(exchange);
                }
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, error(500, "backendError", String.valueOf(e)));
            } finally {
                exchange.close();
            }
        });
    }

    /** Starts a server with the state of the seed file (stubs/server/seed.json). */
    public static YouTubeStubServer start() throws IOException, JSONException {
        String seed = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
        YouTubeStubServer stub = new YouTubeStubServer(new JSONObject(seed));
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    /** The root of the Data API, of the comments feed (without the final slash) and of this server. */
    public String getRootUrl() {
        return root;
    }

    public String getTokenUrl() {
        return root + "o/oauth2/token";
    }

    public synchronized String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() throws JSONException {
        return user.getString("refreshToken");
    }

    /** Makes the current access token unknown, so the next call with it gets 401. */
    public synchronized void expireAccessToken() {
        accessToken = "expired-" + tokenCount;
    }

    /** Leaves this many Data API calls in the day's quota; the calls after them get 403 quotaExceeded. */
    public synchronized void setQuota(int calls) {
        quota = calls;
    }

    private void handle(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Map<String, String> query = parameters(exchange.getRequestURI().getRawQuery());
        InputStream in = "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))
                ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        Matcher feed = FEED.matcher(path);
        if (path.startsWith("/thumbs/")) {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            byte[] png = plainPng();
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
        } else if (path.equals("/o/oauth2/token")) {
            Map<String, String> form = parameters(body);
            // Only the refresh_token field is checked; client_id, client_secret and grant_type are
            // ignored, whereas Google's token endpoint requires them.
            if (getRefreshToken().equals(form.get("refresh_token"))) {
                // Each refresh replaces the one token that signedIn accepts, so earlier access
                // tokens stop working at once. Google keeps them valid until they expire, and
                // nothing here expires a token by time despite expires_in.
                accessToken = "access-" + (++tokenCount);
                send(exchange, 200, new JSONObject().put("access_token", accessToken).put("token_type", "Bearer").put("expires_in", 3600));
            } else {
                send(exchange, 400, new JSONObject().put("error", "invalid_grant"));
            }
        } else if (feed.matches()) {
            comments(exchange, method, feed.group(1), query, body);
        } else if (path.startsWith("/youtube/v3/")) {
            dataApi(exchange, method, path.substring("/youtube/v3/".length()), query, body);
        } else {
            send(exchange, 404, error(404, "notFound", "No such path"));
        }
    }

    private void dataApi(HttpExchange exchange, String method, String resource, Map<String, String> query, String body)
            throws IOException, JSONException {
        // Every Data API call costs one unit here, and the count never resets. YouTube instead
        // charges each method its own number of units, a search far more than a list, and resets
        // the quota daily.
        if (quota-- <= 0) {
            send(exchange, 403, error(403, "quotaExceeded", "The request cannot be completed because you have exceeded your quota."));
            return;
        }
        boolean mine = "true".equals(query.get("mine"));
        boolean needsUser = mine || resource.startsWith("videos/") || resource.equals("playlists")
                || resource.equals("subscriptions") || (resource.equals("playlistItems") && method.equals("POST"));
        if (needsUser && !signedIn(exchange, "Bearer ")) {
            send(exchange, 401, error(401, "authError", "Invalid Credentials"));
            return;
        }
        String key = method + " " + resource;
        switch (key) {
            case "GET search": {
                List<JSONObject> items = new ArrayList<>();
                for (JSONObject video : videos.values()) {
                    // Search ignores q and every filter; relatedToVideoId only leaves that one
                    // video out. Each other seeded video therefore comes back in seed order,
                    // whereas YouTube ranks its results.
                    if (!video.getString("id").equals(query.get("relatedToVideoId"))) {
                        items.add(new JSONObject().put("kind", "youtube#searchResult")
                                .put("id", new JSONObject().put("kind", "youtube#video").put("videoId", video.getString("id")))
                                .put("snippet", snippet(video)));
                    }
                }
                send(exchange, 200, page("youtube#searchListResponse", items, query));
                break;
            }
            case "GET videos": {
                List<JSONObject> items = new ArrayList<>();
                // A request without part gets only kind and id back, whereas YouTube rejects a
                // videos request that lacks part.
                for (String id : query.getOrDefault("id", "").split(",")) {
                    if (videos.containsKey(id)) {
                        items.add(video(videos.get(id), query.getOrDefault("part", "")));
                    }
                }
                send(exchange, 200, list("youtube#videoListResponse", items));
                break;
            }
            case "POST videos/rate":
                if (!videos.containsKey(query.get("id"))) {
                    send(exchange, 404, error(404, "videoNotFound", "No such video"));
                } else {
                    ratings.put(query.get("id"), query.get("rating"));
                    send(exchange, 204, null);
                }
                break;
            case "GET videos/getRating": {
                List<JSONObject> items = new ArrayList<>();
                for (String id : query.getOrDefault("id", "").split(",")) {
                    items.add(new JSONObject().put("videoId", id).put("rating", ratings.getOrDefault(id, "none")));
                }
                send(exchange, 200, list("youtube#videoGetRatingResponse", items));
                break;
            }
            case "GET channels": {
                List<JSONObject> items = new ArrayList<>();
                // Channels come back with snippet, statistics and status whatever part asks for,
                // unlike YouTube, which returns only the requested parts.
                for (String id : (mine ? user.getString("channelId") : query.getOrDefault("id", "")).split(",")) {
                    if (channels.containsKey(id)) {
                        items.add(channel(channels.get(id)));
                    }
                }
                send(exchange, 200, list("youtube#channelListResponse", items));
                break;
            }
            case "GET subscriptions": {
                List<String> filter = query.containsKey("forChannelId") ? Arrays.asList(query.get("forChannelId").split(",")) : null;
                List<JSONObject> items = new ArrayList<>();
                for (String channelId : subscriptions) {
                    if (filter == null || filter.contains(channelId)) {
                        items.add(subscription(channelId));
                    }
                }
                send(exchange, 200, page("youtube#subscriptionListResponse", items, query));
                break;
            }
            case "POST subscriptions": {
                String channelId = new JSONObject(body).getJSONObject("snippet").getJSONObject("resourceId").getString("channelId");
                if (subscriptions.contains(channelId)) {
                    send(exchange, 400, error(400, "subscriptionDuplicate", "The subscription that you are trying to create already exists."));
                } else if (!channels.containsKey(channelId)) {
                    send(exchange, 404, error(404, "publisherNotFound", "No such channel"));
                } else {
                    subscriptions.add(channelId);
                    subscriberCounts.merge(channelId, 1L, Long::sum);
                    send(exchange, 200, subscription(channelId));
                }
                break;
            }
            case "DELETE subscriptions": {
                // Subscription ids are "sub-" plus the channel id here, so DELETE strips that
                // prefix. YouTube's ids are opaque, so an id built from a channel id works only
                // against this stub.
                String channelId = query.getOrDefault("id", "").replaceFirst("^sub-", "");
                if (!subscriptions.remove(channelId)) {
                    send(exchange, 404, error(404, "subscriptionNotFound", "No such subscription"));
                } else {
                    subscriberCounts.merge(channelId, -1L, Long::sum);
                    send(exchange, 204, null);
                }
                break;
            }
            case "GET activities": {
                Instant after = query.containsKey("publishedAfter") ? Instant.parse(query.get("publishedAfter")) : Instant.EPOCH;
                List<JSONObject> items = new ArrayList<>();
                for (JSONObject video : videos.values()) {
                    if (video.getString("channelId").equals(query.get("channelId"))
                            && Instant.parse(video.getString("publishedAt")).isAfter(after)) {
                        // Inserting at the head reverses seed order rather than sorting by
                        // publishedAt. Activities therefore come newest first, as on YouTube, only
                        // if the seed lists videos oldest first.
                        items.add(0, new JSONObject().put("kind", "youtube#activity").put("id", "act-" + video.getString("id"))
                                .put("snippet", new JSONObject().put("type", "upload").put("channelId", video.getString("channelId"))
                                        .put("title", video.getString("title")).put("publishedAt", video.getString("publishedAt")))
                                .put("contentDetails", new JSONObject().put("upload", new JSONObject().put("videoId", video.getString("id")))));
                    }
                }
                send(exchange, 200, page("youtube#activityListResponse", items, query));
                break;
            }
            case "GET playlistItems": {
                JSONObject playlist = playlists.get(query.get("playlistId"));
                if (playlist == null) {
                    send(exchange, 404, error(404, "playlistNotFound", "No such playlist"));
                    break;
                }
                List<JSONObject> items = new ArrayList<>();
                JSONArray videoIds = playlist.getJSONArray("videoIds");
                for (int i = 0; i < videoIds.length(); i++) {
                    items.add(playlistItem(playlist.getString("id"), videoIds.getString(i), i));
                }
                send(exchange, 200, page("youtube#playlistItemListResponse", items, query));
                break;
            }
            case "POST playlistItems": {
                JSONObject snippet = new JSONObject(body).getJSONObject("snippet");
                JSONObject playlist = playlists.get(snippet.getString("playlistId"));
                String videoId = snippet.getJSONObject("resourceId").getString("videoId");
                if (playlist == null || !videos.containsKey(videoId)) {
                    send(exchange, 404, error(404, playlist == null ? "playlistNotFound" : "videoNotFound", "Not found"));
                } else {
                    JSONArray videoIds = playlist.getJSONArray("videoIds").put(videoId);
                    send(exchange, 200, playlistItem(playlist.getString("id"), videoId, videoIds.length() - 1));
                }
                break;
            }
            case "GET playlists": {
                List<JSONObject> items = new ArrayList<>();
                for (JSONObject playlist : playlists.values()) {
                    items.add(new JSONObject().put("kind", "youtube#playlist").put("id", playlist.getString("id"))
                            .put("snippet", new JSONObject().put("title", playlist.getString("title")))
                            .put("contentDetails", new JSONObject().put("itemCount", playlist.getJSONArray("videoIds").length())));
                }
                send(exchange, 200, page("youtube#playlistListResponse", items, query));
                break;
            }
            default:
                send(exchange, 404, error(404, "notFound", "No such method: " + key));
        }
    }

    private void comments(HttpExchange exchange, String method, String videoId, Map<String, String> query, String body)
            throws IOException, JSONException {
        if (!videos.containsKey(videoId)) {
            send(exchange, 404, error(404, "videoNotFound", "No such video"));
        } else if (commentsDisabled.contains(videoId)) {
            send(exchange, 403, error(403, "commentsDisabled", "Commenting is disabled for this video"));
        } else if (method.equals("POST")) {
            Matcher content = CONTENT.matcher(body);
            if (!signedIn(exchange, "AuthSub token=")) {
                send(exchange, 401, error(401, "authError", "Invalid Credentials"));
            } else if (!content.find() || content.group(1).trim().isEmpty()) {
                send(exchange, 400, error(400, "invalidComment", "No content"));
            } else {
                String text = content.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                        .replace("&#39;", "'").replace("&amp;", "&");
                String author = channels.get(user.getString("channelId")).getString("title");
                comments.get(videoId).add(0, new JSONObject().put("author", author).put("text", text)
                        .put("published", Instant.now().toString()));
                send(exchange, 201, new JSONObject());
            }
        } else {
            List<JSONObject> all = comments.get(videoId);
            int start = Integer.parseInt(query.getOrDefault("start-index", "1")) - 1;
            int max = Integer.parseInt(query.getOrDefault("max-results", "25"));
            JSONArray entries = new JSONArray();
            for (JSONObject comment : all.subList(Math.min(start, all.size()), Math.min(start + max, all.size()))) {
                entries.put(new JSONObject()
                        .put("author", new JSONArray().put(new JSONObject().put("name", text(comment.getString("author")))))
                        .put("content", text(comment.getString("text")))
                        .put("published", text(comment.getString("published"))));
            }
            send(exchange, 200, new JSONObject().put("feed", new JSONObject().put("entry", entries)));
        }
    }

    private boolean signedIn(HttpExchange exchange, String scheme) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        return (scheme + accessToken).equals(authorization);
    }

    private JSONObject video(JSONObject video, String part) throws JSONException {
        String id = video.getString("id");
        String rating = ratings.getOrDefault(id, "none");
        JSONObject result = new JSONObject().put("kind", "youtube#video").put("id", id);
        if (part.contains("snippet")) {
            result.put("snippet", snippet(video));
        }
        if (part.contains("statistics")) {
            result.put("statistics", new JSONObject().put("viewCount", String.valueOf(video.getLong("viewCount")))
                    .put("likeCount", String.valueOf(video.getLong("likeCount") + ("like".equals(rating) ? 1 : 0)))
                    .put("dislikeCount", String.valueOf(video.getLong("dislikeCount") + ("dislike".equals(rating) ? 1 : 0)))
                    .put("commentCount", String.valueOf(comments.get(id).size())));
        }
        if (part.contains("contentDetails")) {
            result.put("contentDetails", new JSONObject().put("duration", video.getString("duration")));
        }
        return result;
    }

    private JSONObject snippet(JSONObject video) throws JSONException {
        return new JSONObject().put("title", video.getString("title")).put("description", video.getString("description"))
                .put("channelId", video.getString("channelId"))
                .put("channelTitle", channels.get(video.getString("channelId")).getString("title"))
                .put("publishedAt", video.getString("publishedAt")).put("thumbnails", thumbnails(video.getString("id")));
    }

    private JSONObject channel(JSONObject channel) throws JSONException {
        String id = channel.getString("id");
        return new JSONObject().put("kind", "youtube#channel").put("id", id)
                .put("snippet", new JSONObject().put("title", channel.getString("title")).put("thumbnails", thumbnails(id)))
                .put("statistics", new JSONObject().put("subscriberCount", String.valueOf(subscriberCounts.get(id)))
                        .put("videoCount", String.valueOf(uploadCount(id))))
                .put("status", new JSONObject().put("privacyStatus", "public"));
    }

    private int uploadCount(String channelId) throws JSONException {
        int uploads = 0;
        for (JSONObject video : videos.values()) {
            uploads += video.getString("channelId").equals(channelId) ? 1 : 0;
        }
        return uploads;
    }

    private JSONObject subscription(String channelId) throws JSONException {
        return new JSONObject().put("kind", "youtube#subscription").put("id", "sub-" + channelId)
                .put("snippet", new JSONObject().put("title", channels.get(channelId).getString("title"))
                        .put("channelId", user.getString("channelId")).put("thumbnails", thumbnails(channelId))
                        .put("resourceId", new JSONObject().put("kind", "youtube#channel").put("channelId", channelId)))
                .put("contentDetails", new JSONObject().put("totalItemCount", uploadCount(channelId)).put("newItemCount", 0));
    }

    private JSONObject playlistItem(String playlistId, String videoId, int position) throws JSONException {
        return new JSONObject().put("kind", "youtube#playlistItem").put("id", playlistId + "-" + videoId)
                .put("snippet", new JSONObject().put("playlistId", playlistId).put("position", position)
                        .put("title", videos.get(videoId).getString("title"))
                        .put("resourceId", new JSONObject().put("kind", "youtube#video").put("videoId", videoId)));
    }

    private JSONObject thumbnails(String id) throws JSONException {
        return new JSONObject().put("default", new JSONObject().put("url", root + "thumbs/" + id + "-default.png"))
                .put("medium", new JSONObject().put("url", root + "thumbs/" + id + "-medium.png"));
    }

    /** One page of items: pageToken is the offset, maxResults the size (default 5). */
    private static JSONObject page(String kind, List<JSONObject> items, Map<String, String> query) throws JSONException {
        String token = query.get("pageToken");
        // Page tokens are "p" plus the offset of the next item. For example, 12 items with
        // maxResults 5 give the tokens p5 and p10, and none on the last page; YouTube's tokens are
        // opaque.
        int start = token == null || token.isEmpty() ? 0 : Integer.parseInt(token.substring(1));
        int max = Integer.parseInt(query.getOrDefault("maxResults", "5"));
        int end = Math.min(start + max, items.size());
        JSONObject page = list(kind, items.subList(Math.min(start, items.size()), end));
        page.put("pageInfo", new JSONObject().put("totalResults", items.size()).put("resultsPerPage", max));
        if (end < items.size()) {
            page.put("nextPageToken", "p" + end);
        }
        return page;
    }

    private static JSONObject list(String kind, List<JSONObject> items) throws JSONException {
        return new JSONObject().put("kind", kind).put("items", new JSONArray(items));
    }

    private static JSONObject text(String value) throws JSONException {
        return new JSONObject().put("$t", value);
    }

    /** Google's JSON error shape. */
    private static JSONObject error(int code, String reason, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)
                    .put("errors", new JSONArray().put(new JSONObject().put("domain", "youtube").put("reason", reason).put("message", message))));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, JSONObject json) throws IOException {
        if (json == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parameters(String encoded) {
        Map<String, String> parameters = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] nameValue = pair.split("=", 2);
                parameters.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return parameters;
    }

    private static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> objects = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            objects.add(array.getJSONObject(i));
        }
        return objects;
    }

    /** A 16x16 plain grey PNG. */
    private static byte[] plainPng() throws IOException {
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            rows.write(0);
            for (int x = 0; x < 16 * 3; x++) {
                rows.write(0x90);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(rows.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[1024];
        int length = deflater.deflate(buffer);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[] {0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", Arrays.copyOf(buffer, length));
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        DataOutputStream out = new DataOutputStream(png);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
