/*
 * Stand-in for the Mediktor web service, a server that can't be had here (and whose symptom-checker
 * engine no package gives): a small in-memory HTTP server on localhost (JDK com.sun.net.httpserver)
 * answering every method the SDK's WebServiceDAO sends, plus the glossary page and media images.
 * Texts come from texts.json, the statement catalog (walked in order, then concluded) from
 * catalog.json, the other lists from StandInData.
 */
package mediktorws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class MediktorWebServiceStandIn {

    private final HttpServer server;
    private final JSONObject texts;
    private final JSONObject catalog;
    private final JSONObject data;
    private final Map<String, JSONObject> sessions = new LinkedHashMap<>();
    private final Map<String, Integer> steps = new LinkedHashMap<>();
    private final Map<String, JSONObject> messages = new LinkedHashMap<>();
    private final Map<String, String> attachments = new LinkedHashMap<>();
    /** Every request received, as "method" (for tests). */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private MediktorWebServiceStandIn() throws Exception {
        texts = new JSONObject(resource("/mediktorws/texts.json"));
        catalog = new JSONObject(resource("/mediktorws/catalog.json"));
        data = StandInData.get();
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "mediktorws");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** Starts a server on a free port. */
    public static MediktorWebServiceStandIn start() {
        try {
            return new MediktorWebServiceStandIn();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private static String resource(String name) throws IOException {
        try (InputStream in = MediktorWebServiceStandIn.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().substring(1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = "application/json";
        String reply;
        int code = 200;
        if (method.startsWith("media/")) {
            send(exchange, 200, "image/png", image(method));
            return;
        }
        synchronized (this) {
            requests.add(method);
            try {
                if (method.equals("glossary")) {
                    type = "text/html";
                    reply = glossary();
                } else {
                    JSONObject answer = answer(method, body.isEmpty() ? new JSONObject() : new JSONObject(body));
                    if (answer == null) {
                        code = 404;
                        answer = new JSONObject().put("error", "unknown method " + method);
                    }
                    reply = answer.toString();
                }
            } catch (Exception e) {
                code = 500;
                reply = "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
            }
        }
        send(exchange, code, type + "; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A small solid-colour PNG, its colour taken from the path. */
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, path.hashCode() & 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The reply of a JSON method; null when unknown. */
    private JSONObject answer(String method, JSONObject in) throws Exception {
        JSONObject auth = in.optJSONObject("auth");
        switch (method) {
            case "login":
                return login(in);
            case "logout":
                return new JSONObject().put("externUserId", JSONObject.NULL).put("externUser", JSONObject.NULL)
                        .put("username", JSONObject.NULL).put("password", JSONObject.NULL);
            case "serverInfo":
                return new JSONObject().put("externUserId", auth == null ? JSONObject.NULL : auth.opt("externUserId"));
            case "localization": {
                String language = auth == null ? null : auth.optString("language", null);
                language = language == null ? "en_US" : language;
                JSONObject languageTexts = texts.optJSONObject(language);
                return new JSONObject().put("texts", new JSONObject().put(language, languageTexts == null ? new JSONObject() : languageTexts));
            }
            case "sessionNew":
                return newSession(in);
            case "sessionAnswer":
                return step(in, 1);
            case "sessionRevert":
                return step(in, -1);
            case "sessionInfo":
                return session(in);
            case "sessionInfoHtml":
                return new JSONObject().put("htmlMessage", html(session(in)));
            case "sessionPdf":
                return new JSONObject().put("pdf", Base64.getEncoder().encodeToString(pdf(session(in)).getBytes(StandardCharsets.US_ASCII)));
            case "conclusionDetail":
                return conclusion(in.optString("conclusionId"));
            case "history": {
                List<JSONObject> all = concludedSessions(null, null);
                int offset = in.optInt("offset", 0);
                int count = in.optInt("count", 10);
                return items(all.subList(Math.min(offset, all.size()), Math.min(offset + count, all.size())));
            }
            case "historySync":
            case "sessionsSync": {
                JSONObject request = in.optJSONObject("request");
                request = request == null ? new JSONObject() : request;
                List<JSONObject> found = concludedSessions(request.opt("sinceDate"), request.opt("maxDate"));
                int count = request.optInt("count", found.size());
                return new JSONObject().put(method.equals("historySync") ? "historyResult" : "sessionResult",
                        items(found.subList(0, Math.min(count, found.size()))));
            }
            case "hideSessions": {
                JSONObject request = in.optJSONObject("request");
                JSONArray ids = request == null ? null : request.optJSONArray("sessionIds");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    JSONObject session = sessions.get(ids.getString(i));
                    if (session != null) {
                        session.put("active", false).put("hidden", true);
                    }
                }
                return new JSONObject();
            }
            case "valuation":
            case "textCorrection":
            case "sessionNotification":
            case "externUserValuation":
                return new JSONObject();
            case "messages":
                return syncMessages(in);
            case "messageNew":
                storeMessage(in);
                return new JSONObject();
            case "attachmentUpload":
                attachments.put(in.getString("filename"), in.getString("data"));
                return new JSONObject();
            case "attachmentDownload": {
                String data = attachments.get(in.optString("filename"));
                return data == null ? new JSONObject().put("error", "no such attachment") : new JSONObject().put("data", data);
            }
            case "externUserGroups":
                return catalogItems("groups");
            case "products":
                return catalogItems("products");
            case "specialties":
                return catalogItems("specialties");
            case "specialists":
                return catalogItems("specialists");
            case "groupedStatements":
                return catalogItems("categories");
            default:
                return null;
        }
    }

    /** A user name with a non-empty password (sent as its SHA-256 hex) is accepted. */
    private JSONObject login(JSONObject in) throws Exception {
        String username = in.optString("username", "");
        String password = in.optString("password", "");
        if (username.isEmpty() || password.isEmpty() || password.equals(sha256(""))) {
            return new JSONObject().put("error", "wrong user name or password");
        }
        return new JSONObject().put("externUserId", "user-" + username)
                .put("externUser", new JSONObject().put("externUserId", "user-" + username).put("fullName", username));
    }

    private static String sha256(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    // ---- sessions: the catalog's statements in order, then its conclusions

    private JSONObject newSession(JSONObject in) throws Exception {
        String id = UUID.randomUUID().toString();
        JSONObject session = new JSONObject().put("sessionId", id).put("reason", in.optString("reason", ""))
                .put("date", System.currentTimeMillis()).put("active", true).put("validation", 0);
        sessions.put(id, session);
        steps.put(id, 0);
        return view(id);
    }

    private JSONObject session(JSONObject in) throws Exception {
        String id = in.optString("sessionId");
        if (!sessions.containsKey(id)) {
            throw new IllegalArgumentException("no session " + id);
        }
        return view(id);
    }

    /** Moves the session one statement on (an answer) or back (a revert). */
    private JSONObject step(JSONObject in, int delta) throws Exception {
        String id = session(in).getString("sessionId");
        int total = catalog.getJSONArray("statements").length();
        steps.put(id, Math.max(0, Math.min(total, steps.get(id) + delta)));
        return view(id);
    }

    /** The session with its current statement, or with its conclusions once every statement is answered. */
    private JSONObject view(String id) throws Exception {
        JSONObject session = sessions.get(id);
        JSONArray statements = catalog.getJSONArray("statements");
        int step = steps.get(id);
        if (step < statements.length()) {
            session.put("currentStatement", statements.get(step)).put("sessionConclusions", JSONObject.NULL);
        } else {
            JSONObject conclusions = catalog.getJSONObject("conclusions");
            session.put("currentStatement", JSONObject.NULL).put("sessionConclusions", conclusions).put("sessionFinalConclusion",
                    new JSONObject().put("conclusionId", conclusions.getJSONArray("conclusions").getJSONObject(0).get("conclusionId")));
        }
        return new JSONObject(session.toString());
    }

    /** Concluded, not hidden sessions newest first, dated after since and before max when given. */
    private List<JSONObject> concludedSessions(Object since, Object max) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (String id : sessions.keySet()) {
            JSONObject session = view(id);
            long date = session.getLong("date");
            if (session.isNull("sessionConclusions") || session.optBoolean("hidden")
                    || (since instanceof Number && date <= ((Number) since).longValue())
                    || (max instanceof Number && date >= ((Number) max).longValue())) {
                continue;
            }
            found.add(0, session);
        }
        return found;
    }

    /** The catalog's conclusion of that id. */
    private JSONObject conclusion(String id) throws Exception {
        JSONArray list = catalog.getJSONObject("conclusions").getJSONArray("conclusions");
        for (int i = 0; i < list.length(); i++) {
            if (id.equals(list.getJSONObject(i).getString("conclusionId"))) {
                return list.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException("no conclusion " + id);
    }

    private static String html(JSONObject session) throws Exception {
        StringBuilder html = new StringBuilder("<html><body><h1>").append(session.optString("reason")).append("</h1>");
        JSONObject conclusions = session.optJSONObject("sessionConclusions");
        JSONArray list = conclusions == null ? null : conclusions.optJSONArray("conclusions");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            html.append("<p>").append(c.optString("name")).append(" ").append(c.optInt("probability")).append("%</p>");
        }
        return html.append("</body></html>").toString();
    }

    /** A one-page PDF with the session's reason. */
    private static String pdf(JSONObject session) {
        String text = session.optString("reason").replaceAll("[()\\\\]", "");
        String stream = "BT /F1 18 Tf 50 750 Td (" + text + ") Tj ET";
        return "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 612 792]/Contents 4 0 R"
                + "/Resources<</Font<</F1<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>>>>>>>endobj\n"
                + "4 0 obj<</Length " + stream.length() + ">>stream\n" + stream + "\nendstream endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n";
    }

    // ---- messages

    private void storeMessage(JSONObject message) throws Exception {
        message.remove("auth");
        message.put("status", "Synchronized");
        messages.put(message.getString("messageId"), message);
    }

    /**
     * Stores the sent messages; answers with all messages, or with a page of the named group's messages, newest
     * first: the offset skipped, then the count taken when it is above 0.
     */
    private JSONObject syncMessages(JSONObject in) throws Exception {
        JSONArray sent = in.optJSONArray("items");
        for (int i = 0; sent != null && i < sent.length(); i++) {
            storeMessage(sent.getJSONObject(i));
        }
        String groupId = in.optString("groupId", null);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject message : messages.values()) {
            if (groupId == null || groupId.equals(message.optString("groupId", null))) {
                found.add(message);
            }
        }
        if (groupId == null) {
            return items(found);
        }
        found.sort((a, b) -> Long.compare(b.optLong("orderDate"), a.optLong("orderDate")));
        int offset = Math.min(in.optInt("askMessagesOffset"), found.size());
        int count = in.optInt("askMessagesCount");
        return items(found.subList(offset, count > 0 ? Math.min(offset + count, found.size()) : found.size()));
    }

    // ---- lists and pages

    private JSONObject catalogItems(String key) throws Exception {
        JSONArray array = data.optJSONArray(key);
        return new JSONObject().put("items", array == null ? new JSONArray() : array);
    }

    private static JSONObject items(List<JSONObject> list) throws Exception {
        return new JSONObject().put("items", new JSONArray(list));
    }

    private String glossary() throws Exception {
        StringBuilder html = new StringBuilder("<html><body><h1>Glossary</h1><dl>");
        JSONObject terms = data.getJSONObject("glossary");
        for (String term : iterable(terms)) {
            html.append("<dt>").append(term).append("</dt><dd>").append(terms.getString(term)).append("</dd>");
        }
        return html.append("</dl></body></html>").toString();
    }

    private static List<String> iterable(JSONObject object) {
        List<String> keys = new ArrayList<>();
        object.keys().forEachRemaining(keys::add);
        return keys;
    }
}
