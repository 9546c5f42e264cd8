package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend server and for the YouTube Data API it reads video details from,
 * neither of which can be had here: a small HTTP server on localhost that keeps its data in memory
 * (seeded from seed.json, videos from the catalogue videos.json, images from files/) and does the
 * real work of each endpoint the app calls. Start it by hand with the command in the README; tests
 * start it in-process on a free port.
 */
public class BackendServer {

    /** A failed request: the HTTP status and the message the app shows. */
    public static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: its path parts, query, JSON body and the signed-in user. */
    public static class Request {
        public String[] path;
        public Map<String, String> query = new HashMap<>();
        public JsonObject body;
        public JsonObject user;
        public byte[] raw;

        public String query(String name, String fallback) {
            return query.getOrDefault(name, fallback);
        }
    }

    interface Route {
        Object answer(Request request) throws Exception;
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final List<Object[]> routes = new ArrayList<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<Long, String[]> otps = new ConcurrentHashMap<>();
    private final Map<String, String> lastCodes = new ConcurrentHashMap<>();
    private final List<java.io.OutputStream> sockets = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final List<byte[]> uploads = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    public final JsonObject db;
    private final Path files;
    private String address;

    public BackendServer(int port, Path seed, Path catalogue) throws IOException {
        db = JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
        db.add("videos", JsonParser.parseString(Files.readString(catalogue)));
        files = catalogue.resolveSibling("files");
        publicRoute("GET", "youtube/v3/videos", this::videos);
        publicRoute("GET", "files/*", r -> Files.readAllBytes(files.resolve(r.path[1].replaceAll("[^A-Za-z0-9_.-]", ""))));
        route("POST", "resources", this::addResource);
        publicRoute("GET", "home/tabs", this::homeTabs);
        route("GET", "batches/count", this::countBatches);
        publicRoute("GET", "pages/*", r -> {
            JsonObject pages = db.getAsJsonObject("pages");
            String withQuery = r.path[1] + "?" + r.query("query", "");
            return pages.has(withQuery) ? pages.get(withQuery) : pages.get(r.path[1]);
        });
        route("GET", "categories", r -> table("categories"));
        route("PUT", "categories/chosen", r -> {
            r.user.add("category", r.body.get("id"));
            return r.user;
        });
        route("POST", "chats/*/messages", this::postMessage);
        route("GET", "folders/*/content", this::folderContent);
        route("POST", "uploads", r -> {
            String name = r.query("name", "file").replaceAll("[^A-Za-z0-9_. -]", "");
            uploads.add(r.raw);
            return Map.of("fileName", name, "url", address + "uploads/" + (uploads.size() - 1) + "/" + name);
        });
        publicRoute("GET", "uploads/*/*", r -> uploads.get(Integer.parseInt(r.path[1])));
        route("POST", "folders/*/files", this::saveFiles);
        route("PUT", "files/*", r -> {
            JsonObject file = managedRow(r, "files", r.path[1]);
            String name = text(r.body, "fileName");
            if (name == null || name.isBlank()) throw new Failure(400, "File name is required");
            file.addProperty("fileName", name);
            return Map.of("updatedName", name, "message", "File renamed to " + name);
        });
        route("DELETE", "files/*", r -> table("files").remove(managedRow(r, "files", r.path[1])));
        route("DELETE", "folders/*", r -> table("folders").remove(managedRow(r, "folders", r.path[1])));
        route("PUT", "batches/*/link", this::updateLink);
        route("GET", "batches/*", r -> batchView(r, batch(r, "batchCode", r.path[1])));
        route("GET", "helpvideos", r -> table("helpvideos"));
        route("GET", "batches/*/homework", this::homework);
        route("POST", "batches/*/homework", this::addHomework);
        route("GET", "homework/*", r -> {
            JsonObject homework = find("homework", r.path[1]);
            batch(r, "id", text(homework, "batchId"));
            return homework;
        });
        publicRoute("POST", "otp/generate", this::generateOtp);
        publicRoute("POST", "otp/resend", this::generateOtp);
        publicRoute("POST", "otp/verify", this::verifyOtp);
        route("GET", "tutors/*/chats", this::chats);
        route("GET", "sms/details", r -> Map.of("data", balance(r, "sms")));
        route("GET", "live/details", r -> Map.of("data", liveDetails(balance(r, "live"))));
        route("POST", "sms/recharge", r -> recharge(balance(r, "sms"), "smsLeft", r.body));
        route("POST", "live/recharge", r -> liveDetails(recharge(balance(r, "live"), "hoursLeft", r.body)));
        route("GET", "tags", r -> owned(r.query("batchCode", "").isEmpty() ? text(r.user, "tutorId")
                : text(batch(r, "batchCode", r.query("batchCode", "")), "ownerId"), "tags"));
        route("POST", "tags", r -> insert("tags", tutorRow(r, "name", text(r.body, "name"))));
        route("POST", "folders", r -> saveFolder(r, tutorRow(r, "kind", text(r.body, "kind"))));
        route("PUT", "folders/*", r -> saveFolder(r, managedRow(r, "folders", r.path[1])));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Opens a session for the user and returns its token. */
    public String signIn(String userId) {
        user(userId);
        String token = UUID.randomUUID().toString();
        sessions.put(token, userId);
        return token;
    }

    public JsonObject user(String id) {
        return find("users", id);
    }

    JsonArray table(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    public JsonObject find(String table, String id) {
        for (JsonElement row : table(table)) {
            if (row.getAsJsonObject().get("id").getAsString().equals(id)) return row.getAsJsonObject();
        }
        throw new Failure(404, "No such " + table + ": " + id);
    }

    static String text(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : null;
    }

    void route(String method, String pattern, Route route) {
        routes.add(new Object[]{method, pattern.split("/"), route, false});
    }

    void publicRoute(String method, String pattern, Route route) {
        routes.add(new Object[]{method, pattern.split("/"), route, true});
    }

    /** The YouTube Data API's videos list: the catalogue's videos with the ids asked for. */
    private Object videos(Request request) {
        JsonArray items = new JsonArray();
        // Only the id parameter is read. The part parameter is ignored and each catalogue entry
        // comes back whole, whereas the YouTube Data API requires part and returns only the parts
        // it names.
        for (String id : request.query("id", "").split(",")) {
            for (JsonElement video : table("videos")) {
                if (!text(video.getAsJsonObject(), "id").equals(id)) continue;
                JsonObject item = video.getAsJsonObject().deepCopy();
                JsonObject medium = new JsonObject();
                medium.addProperty("url", address + "files/thumbnail.png");
                JsonObject thumbnails = new JsonObject();
                thumbnails.add("medium", medium);
                // The entry's thumbnails are replaced by a single medium one served from this
                // server, whereas the YouTube Data API returns default, medium and high thumbnails
                // hosted by YouTube.
                item.getAsJsonObject("snippet").add("thumbnails", thumbnails);
                items.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        return answer;
    }

    /** The parent home's tabs (icon urls on this server), and whether to ask a signed-in user with no category for one. */
    private Object homeTabs(Request request) {
        JsonArray tabs = table("tabs").deepCopy();
        for (JsonElement tab : tabs) {
            tab.getAsJsonObject().addProperty("imageUrl", address + "files/tab.png");
            tab.getAsJsonObject().addProperty("selectedImageUrl", address + "files/tab_selected.png");
        }
        JsonObject data = new JsonObject();
        data.add("tabs", tabs);
        data.addProperty("showCategory", request.user != null && !request.user.has("category"));
        return Map.of("data", data);
    }

    /** How many batches with the code the signed-in parent's children study in. */
    private Object countBatches(Request request) {
        JsonArray children = request.user.has("children") ? request.user.getAsJsonArray("children") : new JsonArray();
        int count = 0;
        for (JsonElement row : table("batches")) {
            JsonObject batch = row.getAsJsonObject();
            if (!text(batch, "batchCode").equalsIgnoreCase(request.query("code", ""))) continue;
            for (JsonElement child : children) if (batch.getAsJsonArray("students").contains(child)) count++;
        }
        return count;
    }

    /** Keeps a connected app's event stream open; events are written to it as lines of JSON. */
    private void openSocket(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/x-ndjson");
        exchange.sendResponseHeaders(200, 0);
        sockets.add(exchange.getResponseBody());
    }

    /** Saves a chat message and sends it to the connected apps as a chat message event. */
    private Object postMessage(Request request) {
        JsonObject message = tutorRow(request, "text", text(request.body, "text"));
        message.addProperty("chatId", request.path[1]);
        insert("messages", message);
        byte[] event = (gson.toJson(Map.of("context", "chat", "type", "message", "data", message)) + "\n").getBytes(StandardCharsets.UTF_8);
        for (java.io.OutputStream socket : sockets) {
            try {
                socket.write(event);
                socket.flush();
            } catch (IOException gone) {
                sockets.remove(socket);
            }
        }
        return message;
    }

    /** Whether a folder or file row is in the folder asked for: the batch's, or the tutor's free resources. */
    private boolean inFolder(Request request, JsonObject row, String batchId, String folderId, String query, String field) {
        return text(row, "batchId").equals(batchId) && text(row, field.equals("name") ? "parentId" : "folderId").equals(folderId)
                && (!batchId.equals("-1") || text(row, "tutorId").equals(text(request.user, "tutorId")))
                && text(row, field).toLowerCase().contains(query);
    }

    /** A page of a folder: its sub-folders (first page) and 10 files, searched, sorted and filtered by tags. */
    private Object folderContent(Request request) {
        String batchId = request.query("batchId", "-1"), query = request.query("q", "").toLowerCase();
        JsonObject batch = batchId.equals("-1") ? null : batch(request, "id", batchId);
        List<String> tags = request.query("tags", "").isEmpty() ? List.of() : List.of(request.query("tags", "").split(","));
        boolean byName = !request.query("sort", "createdAt").equals("createdAt");
        List<JsonObject> folders = new ArrayList<>(), files = new ArrayList<>();
        for (JsonElement row : table("folders")) {
            JsonObject folder = row.getAsJsonObject();
            boolean tagged = tags.isEmpty();
            for (JsonElement tag : folder.getAsJsonArray("tags")) tagged |= tags.contains(text(tag.getAsJsonObject(), "id"));
            if (tagged && inFolder(request, folder, batchId, request.path[1], query, "name")) folders.add(folder);
        }
        for (JsonElement row : table("files")) {
            if (inFolder(request, row.getAsJsonObject(), batchId, request.path[1], query, "fileName")) files.add(row.getAsJsonObject());
        }
        folders.sort(byName ? (a, b) -> text(a, "name").compareToIgnoreCase(text(b, "name")) : (a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
        files.sort(byName ? (a, b) -> text(a, "fileName").compareToIgnoreCase(text(b, "fileName")) : (a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
        int page = Integer.parseInt(request.query("page", "1")), size = 10;
        JsonObject answer = new JsonObject();
        answer.add("folders", gson.toJsonTree(page == 1 ? folders : List.of()));
        JsonArray pageFiles = new JsonArray();
        files.stream().skip((long) (page - 1) * size).limit(size).forEach(file -> {
            JsonObject copy = file.deepCopy();
            if (!text(copy, "url").startsWith("http")) copy.addProperty("url", address + text(copy, "url"));
            pageFiles.add(copy);
        });
        answer.add("attachments", pageFiles);
        answer.addProperty("foldersCount", folders.size());
        answer.addProperty("attachmentsCount", files.size());
        answer.addProperty("hasMore", page * size < files.size());
        if (batch != null && request.path[1].equals("0")) answer.add("studyMaterialUrl", batch.get("link"));
        return answer;
    }

    /** Saves uploaded files into a folder. */
    private Object saveFiles(Request request) {
        String batchId = text(request.body, "batchId");
        if (!batchId.equals("-1")) managedBatch(request, batch(request, "id", batchId));
        for (JsonElement sent : request.body.getAsJsonArray("files")) {
            JsonObject file = tutorRow(request, "fileName", text(sent.getAsJsonObject(), "fileName"));
            file.addProperty("url", text(sent.getAsJsonObject(), "url"));
            file.addProperty("batchId", Integer.parseInt(batchId));
            file.addProperty("folderId", Integer.parseInt(request.path[1]));
            insert("files", file);
        }
        return Map.of("saved", request.body.getAsJsonArray("files").size());
    }

    /** Sets (or, when empty, removes) a batch's external study-material link. */
    private Object updateLink(Request request) {
        JsonObject batch = managedBatch(request, batch(request, "batchCode", request.path[1]));
        String url = text(request.body, "url");
        if (url == null || url.isBlank()) {
            batch.remove("link");
        } else {
            JsonObject link = new JsonObject();
            link.addProperty("batchStudyMaterialUrl", url);
            link.addProperty("name", "Study material");
            link.addProperty("createdByName", text(request.user, "name"));
            batch.add("link", link);
        }
        return Map.of("url", url == null ? "" : url);
    }

    /** The batch with that field's value, if the signed-in user owns it, co-owns it or studies in it. */
    private JsonObject batch(Request request, String field, String value) {
        for (JsonElement row : table("batches")) {
            JsonObject batch = row.getAsJsonObject();
            if (!value.equals(text(batch, field))) continue;
            if (coowner(request, batch) != null || text(batch, "ownerId").equals(text(request.user, "tutorId"))
                    || batch.getAsJsonArray("students").contains(request.user.get("id"))) return batch;
            throw new Failure(403, "You are not in this batch");
        }
        throw new Failure(404, "No such batch: " + value);
    }

    private JsonObject coowner(Request request, JsonObject batch) {
        for (JsonElement coowner : batch.getAsJsonArray("coowners")) {
            if (text(coowner.getAsJsonObject(), "tutorId").equals(text(request.user, "tutorId"))) return coowner.getAsJsonObject();
        }
        return null;
    }

    /** The batch as the app reads it, with the signed-in tutor's co-owner settings. */
    private JsonObject batchView(Request request, JsonObject batch) {
        JsonObject view = new JsonObject();
        view.add("batchId", batch.get("id"));
        for (String field : new String[]{"batchCode", "name", "ownerId"}) view.add(field, batch.get(field));
        view.add("coownerSettings", coowner(request, batch));
        return view;
    }

    /** A page (5 a page, newest first) of the batch's homework whose title has the query. */
    private Object homework(Request request) {
        JsonObject batch = batch(request, "id", request.path[1]);
        String query = request.query("q", "").toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement row : table("homework")) {
            JsonObject homework = row.getAsJsonObject();
            if (text(homework, "batchId").equals(request.path[1]) && text(homework, "title").toLowerCase().contains(query)) found.add(homework);
        }
        found.sort((a, b) -> text(b, "date").compareTo(text(a, "date")));
        int page = Integer.parseInt(request.query("page", "1")), size = 5;
        JsonArray homeworks = new JsonArray();
        found.stream().skip((long) (page - 1) * size).limit(size).forEach(homeworks::add);
        return Map.of("page", page, "pages", (found.size() + size - 1) / size,
                "totalStudents", batch.getAsJsonArray("students").size(), "homeworks", homeworks);
    }

    /** Adds a homework dated today, for the owner or a co-owner who may manage homework. */
    private Object addHomework(Request request) {
        JsonObject batch = batch(request, "id", request.path[1]);
        JsonObject coowner = coowner(request, batch);
        if (!text(batch, "ownerId").equals(text(request.user, "tutorId"))
                && (coowner == null || coowner.get("homeworkManagementPermission").getAsInt() != 1)) {
            throw new Failure(403, "You may not add homework to this batch");
        }
        JsonObject homework = tutorRow(request, "title", text(request.body, "title"));
        homework.add("description", request.body.get("description"));
        homework.add("batchId", batch.get("id"));
        homework.addProperty("date", java.time.LocalDate.now().toString());
        return insert("homework", homework);
    }

    /** Makes a new code for the contact, sends it (printed as the SMS or mail it would be) and answers its session. */
    private Object generateOtp(Request request) {
        String contact = text(request.body, "contact");
        if (contact == null || contact.isBlank()) throw new Failure(400, "A mobile number or email is needed");
        String code = String.format("%04d", random.nextInt(10000));
        long sessionId = 1 + random.nextInt(Integer.MAX_VALUE);
        otps.put(sessionId, new String[]{contact, code});
        lastCodes.put(contact, code);
        System.out.println(contact.contains("@")
                ? "Mail to " + contact + ": Your verification code is " + code
                : "SMS to +" + text(request.body, "countryCode") + "-" + contact + ": <#> Your verification code is "
                + code + "\n" + text(request.body, "appHash"));
        return Map.of("sessionId", sessionId);
    }

    /** The code last made for a contact (tests read it as the user reads the SMS). */
    public String lastOtp(String contact) {
        return lastCodes.get(contact);
    }

    /** Checks the code of the session; the right one signs in the user with that mobile number or email. */
    private Object verifyOtp(Request request) {
        String[] otp = otps.get(request.body.get("sessionId").getAsLong());
        String contact = text(request.body, "contact");
        if (otp == null || !otp[0].equals(contact) || !otp[1].equals(text(request.body, "otp"))) {
            throw new Failure(400, "Wrong code, please try again");
        }
        for (JsonElement row : table("users")) {
            JsonObject user = row.getAsJsonObject();
            if (contact.equals(text(user, "mobile")) || contact.equals(text(user, "email"))) {
                otps.values().remove(otp);
                return Map.of("token", signIn(text(user, "id")), "user", user);
            }
        }
        throw new Failure(404, "No account for " + contact);
    }

    /** Saves a video resource and answers with what the app offers to share. */
    private Object addResource(Request request) {
        JsonObject resource = tutorRow(request, "title", text(request.body, "title"));
        for (String field : new String[]{"videoId", "link", "free", "batchId", "folderId", "tagIds"}) {
            resource.add(field, request.body.get(field));
        }
        insert("resources", resource);
        return Map.of("title", text(resource, "title"),
                "shareText", "Watch " + text(resource, "title") + ": " + text(resource, "link"));
    }

    private Object chats(Request request) {
        if (!request.path[1].equals(text(request.user, "tutorId"))) throw new Failure(403, "Not your chats");
        boolean groups = Boolean.parseBoolean(request.query("groups", "false"));
        int type = Integer.parseInt(request.query("type", "0"));
        JsonArray found = new JsonArray();
        for (JsonElement row : table("chats")) {
            JsonObject chat = row.getAsJsonObject();
            if (chat.get("tutorId").getAsString().equals(request.path[1]) && chat.get("group").getAsBoolean() == groups
                    && chat.get("type").getAsInt() == type) found.add(chat);
        }
        return found;
    }

    /** The rows of a table that belong to the tutor. */
    JsonArray owned(String tutorId, String table) {
        JsonArray found = new JsonArray();
        for (JsonElement row : table(table)) {
            if (row.getAsJsonObject().get("tutorId").getAsString().equals(tutorId)) found.add(row);
        }
        return found;
    }

    JsonObject ownedRow(Request request, String table, String id) {
        JsonObject row = find(table, id);
        if (!row.get("tutorId").getAsString().equals(text(request.user, "tutorId"))) throw new Failure(403, "Not yours");
        return row;
    }

    /** A file or folder row the signed-in user may change: a batch's as in managedBatch, free material the tutor's own. */
    JsonObject managedRow(Request request, String table, String id) {
        JsonObject row = find(table, id);
        if (text(row, "batchId").equals("-1")) return ownedRow(request, table, id);
        managedBatch(request, batch(request, "id", text(row, "batchId")));
        return row;
    }

    /** The batch, if a tutor signed in owns it or co-owns it with permission to manage its resources. */
    private JsonObject managedBatch(Request request, JsonObject batch) {
        JsonObject coowner = coowner(request, batch);
        if (!"tutor".equals(text(request.user, "role")) || !text(batch, "ownerId").equals(text(request.user, "tutorId"))
                && (coowner == null || coowner.get("resourceManagementPermission").getAsInt() != 1)) throw new Failure(403, "Not yours");
        return batch;
    }

    /** A new row of the signed-in user's tutor, with one field set. */
    JsonObject tutorRow(Request request, String field, String value) {
        if (value == null || value.isBlank()) throw new Failure(400, field + " is required");
        JsonObject row = new JsonObject();
        row.addProperty("tutorId", text(request.user, "tutorId"));
        row.addProperty(field, value);
        return row;
    }

    synchronized JsonObject insert(String table, JsonObject row) {
        int id = 0;
        for (JsonElement other : table(table)) id = Math.max(id, other.getAsJsonObject().get("id").getAsInt());
        row.addProperty("id", id + 1);
        table(table).add(row);
        return row;
    }

    /** Creates or edits a folder: its name, place, and (when tagIds are sent) its tags. */
    private JsonObject saveFolder(Request request, JsonObject folder) {
        String name = text(request.body, "name");
        if (name == null || name.isBlank()) throw new Failure(400, "Folder name is required");
        folder.addProperty("name", name);
        if (!folder.has("id")) {
            folder.add("batchId", request.body.get("batchId"));
            folder.add("parentId", request.body.get("parentId"));
            folder.add("tags", new JsonArray());
            insert("folders", folder);
        }
        if (request.body.has("tagIds")) {
            JsonArray tags = new JsonArray();
            for (JsonElement id : request.body.getAsJsonArray("tagIds")) tags.add(ownedRow(request, "tags", id.getAsString()));
            folder.add("tags", tags);
        }
        return folder;
    }

    /** The signed-in tutor's SMS or live-class balance and prices. */
    private JsonObject balance(Request request, String table) {
        return find(table, text(request.user, "tutorId"));
    }

    private JsonObject liveDetails(JsonObject live) {
        JsonObject details = live.deepCopy();
        details.addProperty("durationLeft", live.get("hoursLeft").getAsLong() + " hrs");
        return details;
    }

    /** Adds the paid units to the balance, once per gateway transaction. */
    private synchronized JsonObject recharge(JsonObject balance, String field, JsonObject payment) {
        String transactionId = text(payment, "transactionId");
        long units = payment.get("units").getAsLong();
        if (transactionId == null || units <= 0) throw new Failure(400, "A paid transaction and units are needed");
        for (JsonElement done : table("transactions")) {
            if (done.getAsString().equals(transactionId)) throw new Failure(409, "Transaction already used");
        }
        table("transactions").add(transactionId);
        balance.addProperty(field, balance.get(field).getAsLong() + units);
        return balance;
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().equals("/events") && sessions.containsKey(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")))) {
            openSocket(exchange);
            return;
        }
        int code = 200;
        Object answer;
        try {
            answer = dispatch(exchange);
        } catch (Failure failure) {
            code = failure.code;
            answer = Map.of("message", failure.getMessage());
        } catch (Exception e) {
            code = 400;
            answer = Map.of("message", String.valueOf(e.getMessage()));
        }
        boolean image = answer instanceof byte[];
        byte[] bytes = image ? (byte[]) answer : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", image ? "image/png" : "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private Object dispatch(HttpExchange exchange) throws Exception {
        address = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        Request request = new Request();
        request.path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                request.query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        request.raw = exchange.getRequestBody().readAllBytes();
        String body = new String(request.raw, StandardCharsets.UTF_8);
        if (body.startsWith("{")) request.body = JsonParser.parseString(body).getAsJsonObject();
        String userId = sessions.get(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
        for (Object[] route : routes) {
            String[] pattern = (String[]) route[1];
            if (!route[0].equals(exchange.getRequestMethod()) || pattern.length != request.path.length) continue;
            boolean match = true;
            for (int i = 0; i < pattern.length && match; i++) {
                match = pattern[i].equals("*") || pattern[i].equals(request.path[i]);
            }
            if (!match) continue;
            request.user = userId == null ? null : user(userId);
            if (route[3].equals(true)) return ((Route) route[2]).answer(request);
            if (userId == null) throw new Failure(401, "Please sign in");
            return ((Route) route[2]).answer(request);
        }
        throw new Failure(404, "No such endpoint: " + exchange.getRequestURI().getPath());
    }

    /** Starts the server: BackendServer [port] [seed.json] [videos.json]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/backend/seed.json");
        Path catalogue = Paths.get(args.length > 2 ? args[2] : "stubs/backend/videos.json");
        BackendServer server = new BackendServer(port, seed, catalogue);
        System.out.println("Backend stand-in listening on http://localhost:" + server.port() + "/");
    }
}
