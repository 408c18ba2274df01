/*
 * Replacement of the document-management and process server, for local runs and tests only (it is
 * not the real server). One small program, JDK and org.json only, listening on 127.0.0.1, that
 * answers what the app calls: /<name>/MobileServlet?function=..., the file manager's
 * /<name_fm>/UploadHandler and /<name_fm>/DownloadHandler, and the report service
 * /int_bpms_client/rest/RestServices/sincronizarDocumentos. Its state lives in memory, seeded from
 * stubs/data/seed.json; stored files go to a temporary folder of its own.
 * Run: java -cp <classes>:<org.json jar> stubserver.StubServer <port, 0 = free> [seed file]
 * This class: the socket loop, lenient request parsing, routing, the session check, seed loading
 * and the file store. The functions are in Accounts, Filings, Forms, Tasks and FileManager.
 */
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {

    /** A servlet function or a file-manager endpoint: it answers a JSONObject (sent as JSON) or a Reply. */
    interface Fn {
        Object run(Req r) throws Exception;
    }

    /** One request: its path, its parameters (query and form body merged) and its multipart parts. */
    static class Req {
        String path = "";
        final Map<String, String> q = new HashMap<String, String>();
        List<Part> parts = new ArrayList<Part>();

        /** The first non-empty value among the keys, or "". */
        String p(String... keys) {
            for (String k : keys) {
                String v = q.get(k);
                if (v != null && !v.isEmpty()) return v;
            }
            return "";
        }

        long n(String... keys) {
            return num(p(keys));
        }
    }

    static class Part {
        String name, filename;
        byte[] data;
    }

    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Filing state of an annulled filing: it is listed no more. Task instance state 3 is finished. */
    static final int ANNULLED = 6;
    static final int FINISHED = 3;

    final Map<String, Fn> routes = new HashMap<String, Fn>();
    JSONObject tenant;
    final List<JSONObject> users = new ArrayList<JSONObject>();
    final List<JSONObject> locations = new ArrayList<JSONObject>();
    final List<JSONObject> docTypes = new ArrayList<JSONObject>();
    final List<JSONObject> filings = new ArrayList<JSONObject>();
    final List<JSONObject> documents = new ArrayList<JSONObject>();
    final List<JSONObject> processes = new ArrayList<JSONObject>();
    final List<JSONObject> tokens = new ArrayList<JSONObject>();
    final List<JSONObject> instances = new ArrayList<JSONObject>();
    final Map<Long, JSONObject> forms = new HashMap<Long, JSONObject>();
    final Map<String, JSONArray> inquiries = new HashMap<String, JSONArray>();
    /** Stored path (as the app sees it) to the file that holds its bytes. */
    final Map<String, File> files = new HashMap<String, File>();
    private long lastId = 5000;
    private final File dir;
    private final ServerSocket server;
    private final Thread acceptor;

    private StubServer(int port, String seedPath) throws Exception {
        dir = Files.createTempDirectory("stubserver").toFile();
        Accounts.register(this);
        Filings.register(this);
        Forms.register(this);
        Tasks.register(this);
        FileManager.register(this);
        load(new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)));
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        acceptor = new Thread(this::accept, "stubserver");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 = a free port) with the state of the seed file. */
    public static StubServer start(int port, String seedPath) throws Exception {
        return new StubServer(port, seedPath);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
        for (File f : files.values()) f.delete();
        dir.delete();
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? args[1] : "stubs/data/seed.json");
        System.out.println("Stub server on http://127.0.0.1:" + s.getPort());
        s.acceptor.join();
    }

    void fn(String name, Fn fn) {
        routes.put(name, fn);
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                final Socket c = server.accept();
                Thread t = new Thread(() -> serve(c));
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** One request per connection. The request line is read as it comes: raw JSON, spaces and backslashes included. */
    private void serve(Socket c) {
        try {
            InputStream in = new BufferedInputStream(c.getInputStream());
            String line = readLine(in);
            if (line == null || line.indexOf(' ') < 0) return;
            String target = line.substring(line.indexOf(' ') + 1).replaceFirst(" HTTP/\\d\\.\\d$", "");
            Map<String, String> headers = new HashMap<String, String>();
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                int k = h.indexOf(':');
                if (k > 0) headers.put(h.substring(0, k).trim().toLowerCase(), h.substring(k + 1).trim());
            }
            byte[] body = body(in, headers);
            Req r = new Req();
            int q = target.indexOf('?');
            r.path = q < 0 ? target : target.substring(0, q);
            if (q >= 0) parse(target.substring(q + 1), r.q, false);
            String type = headers.containsKey("content-type") ? headers.get("content-type") : "";
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.ISO_8859_1), r.q, true);
            } else if (type.startsWith("multipart/")) {
                Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
                if (m.find()) r.parts = parts(body, m.group(1));
            }
            write(c.getOutputStream(), route(r));
        } catch (Exception e) {
            // the client went away or sent no request
        } finally {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    private Reply route(Req r) {
        String segment = r.path.substring(r.path.lastIndexOf('/') + 1);
        boolean servlet = segment.equals("MobileServlet");
        String key = servlet ? r.p("function") : "/" + segment;
        Fn fn = routes.get(key);
        if (fn == null) {
            return servlet ? json(failText("Funcion desconocida: " + key)) : Reply.text(404, "No encontrado");
        }
        try {
            Object out;
            synchronized (this) {
                String bad = servlet && !key.equals("login") && !key.equals("remember_password") ? checkSession(r) : null;
                out = bad != null ? fail(bad) : fn.run(r);
            }
            return out instanceof Reply ? (Reply) out : json(out.toString());
        } catch (Exception e) {
            return servlet ? json(failText(String.valueOf(e))) : Reply.text(500, String.valueOf(e));
        }
    }

    /** A known user, the session token of that user (or of any user) and the tenant, where the request names them. */
    private String checkSession(Req r) {
        String uid = r.p("userId", "user_id");
        String token = r.p("token", "sesionToken", "session_token", "tokenSession");
        String tenantId = r.p("tenantId", "tenant_id");
        JSONObject user = uid.isEmpty() ? null : byId(users, num(uid));
        if (!uid.isEmpty() && user == null) return "Usuario desconocido";
        if (!token.isEmpty() && (user != null ? !token.equals(user.optString("token")) : first(users, "token", token) == null)) {
            return "Sesion no valida";
        }
        if (!tenantId.isEmpty() && num(tenantId) != tenant.optLong("id")) return "Entidad desconocida";
        return null;
    }

    private static Reply json(String text) {
        return new Reply(200, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void write(OutputStream out, Reply r) throws IOException {
        String reason = r.status == 200 ? "OK" : r.status == 404 ? "Not Found" : "Error";
        out.write(("HTTP/1.1 " + r.status + " " + reason + "\r\nContent-Type: " + r.type + "\r\nContent-Length: "
                + r.body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(r.body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) return b.size() == 0 ? null : b.toString("ISO-8859-1");
            if (c != '\r') b.write(c);
        }
        return b.toString("ISO-8859-1");
    }

    private static byte[] body(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String te = headers.containsKey("transfer-encoding") ? headers.get("transfer-encoding") : "";
        if (te.toLowerCase().contains("chunked")) {
            for (int n = chunkSize(in); n > 0; n = chunkSize(in)) {
                copy(in, out, n);
                readLine(in);
            }
            for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) {
                // trailers
            }
        } else if (headers.containsKey("content-length")) {
            copy(in, out, Integer.parseInt(headers.get("content-length")));
        }
        return out.toByteArray();
    }

    private static int chunkSize(InputStream in) throws IOException {
        String line = readLine(in);
        if (line == null) throw new EOFException();
        return Integer.parseInt(line.split(";")[0].trim(), 16);
    }

    private static void copy(InputStream in, OutputStream out, int n) throws IOException {
        byte[] buffer = new byte[8192];
        while (n > 0) {
            int k = in.read(buffer, 0, Math.min(n, buffer.length));
            if (k < 0) throw new EOFException();
            out.write(buffer, 0, k);
            n -= k;
        }
    }

    /**
     * Splits "a=1&b=2" into the map. The app sends raw JSON in some queries (variables, oldVariables,
     * task_token_ids): a value that starts with [ or { runs to its closing bracket, so an '&' typed
     * inside a JSON string does not cut it. A '+' means a space only in form bodies and in the values
     * the app encodes with URLEncoder (user, email); a raw '+' or a '%' not followed by two hex digits
     * stays as it is.
     */
    static void parse(String s, Map<String, String> into, boolean form) {
        int i = 0;
        while (i < s.length()) {
            int amp = s.indexOf('&', i);
            if (amp < 0) amp = s.length();
            int eq = s.indexOf('=', i);
            if (eq < 0 || eq > amp) {
                if (amp > i) into.put(s.substring(i, amp), "");
                i = amp + 1;
                continue;
            }
            String key = s.substring(i, eq);
            int end = amp;
            if (!form && eq + 1 < s.length() && (s.charAt(eq + 1) == '[' || s.charAt(eq + 1) == '{')) {
                int j = jsonEnd(s, eq + 1);
                if (j > 0 && (j == s.length() || s.charAt(j) == '&')) end = j;
            }
            into.put(key, decode(s.substring(eq + 1, end), form || key.equals("user") || key.equals("email")));
            i = end + 1;
        }
    }

    private static int jsonEnd(String s, int from) {
        int depth = 0;
        boolean inString = false;
        for (int j = from; j < s.length(); j++) {
            char c = s.charAt(j);
            if (inString) {
                if (c == '\\') j++;
                else if (c == '"') inString = false;
            } else if (c == '"') {
                inString = true;
            } else if (c == '[' || c == '{') {
                depth++;
            } else if ((c == ']' || c == '}') && --depth == 0) {
                return j + 1;
            }
        }
        return -1;
    }

    /** Percent-decoding that leaves a stray '%' alone; the text holds raw bytes (ISO-8859-1), read back as UTF-8. */
    static String decode(String s, boolean plus) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
                    && Character.digit(s.charAt(i + 2), 16) >= 0) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                b.write(c == '+' && plus ? ' ' : c);
            }
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static List<Part> parts(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<Part>();
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // the first delimiter may open the body without the leading CRLF
        int i = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        int start = i < 0 ? -1 : i + delimiter.length - 2;
        while (start >= 0 && start + 1 < body.length && !(body[start] == '-' && body[start + 1] == '-')) {
            int next = indexOf(body, delimiter, start);
            int h = indexOf(body, headEnd, start);
            if (next < 0 || h < 0 || h > next) break;
            String head = new String(body, start, h - start, StandardCharsets.ISO_8859_1);
            Part p = new Part();
            p.name = attribute(head, "(?:^|[;\\s])name");
            p.filename = attribute(head, "filename");
            p.data = Arrays.copyOfRange(body, h + 4, next);
            parts.add(p);
            start = next + delimiter.length;
        }
        return parts;
    }

    private static String attribute(String head, String name) {
        Matcher m = Pattern.compile("(?i)" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---- shared helpers of the functions ----

    static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JSONObject ok() throws Exception {
        return new JSONObject().put("valid", true).put("error", "No se produjo ningun error");
    }

    static JSONObject fail(String error) throws Exception {
        return new JSONObject().put("valid", false).put("error", error);
    }

    private static String failText(String error) {
        return "{\"valid\":false,\"error\":" + JSONObject.quote(error) + "}";
    }

    static JSONObject byId(List<JSONObject> list, long id) {
        for (JSONObject o : list) {
            if (o.optLong("id") == id) return o;
        }
        return null;
    }

    static JSONObject first(List<JSONObject> list, String key, String value) {
        for (JSONObject o : list) {
            if (o.optString(key).equals(value)) return o;
        }
        return null;
    }

    static JSONObject copy(JSONObject o) throws Exception {
        return new JSONObject(o.toString());
    }

    long nextId() {
        return ++lastId;
    }

    static String today(int plusDays) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + plusDays * 86400000L));
    }

    /** A file name fit for a stored path: no spaces, no characters a raw URL would break on. */
    static String clean(String name) {
        String c = name.replaceAll("[^A-Za-z0-9._-]", "_");
        return c.isEmpty() ? "archivo" : c;
    }

    /** The MIME type the app gives an extension (Utils.getDocumentType). */
    static String type(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        if (ext.equals("pdf")) return "application/pdf";
        if (ext.equals("png")) return "image/png";
        if (ext.equals("tif")) return "image/tif";
        if (ext.equals("jpg") || ext.equals("jpeg")) return "image/jpeg";
        if (ext.equals("mp3")) return "audio/mp3";
        return "application/octet-stream";
    }

    // ---- file store ----

    /** Keeps the bytes under the given path. */
    void put(String path, byte[] data) throws IOException {
        File f = new File(dir, path.replaceAll("[^A-Za-z0-9._-]", "_"));
        Files.write(f.toPath(), data);
        files.put(path, f);
    }

    byte[] get(String path) throws IOException {
        File f = files.get(path);
        return f == null ? null : Files.readAllBytes(f.toPath());
    }

    void remove(String path) {
        File f = files.remove(path);
        if (f != null) f.delete();
    }

    /** Stores a new file as the file manager names it: a backslash before the file name, no spaces. */
    String save(String name, byte[] data) throws IOException {
        String path = "store\\" + nextId() + "\\" + clean(name);
        put(path, data);
        return path;
    }

    /** Records a stored file as a document of the filing. */
    JSONObject document(JSONObject filing, String path, String name, String type, long size, long token) throws Exception {
        JSONObject d = new JSONObject().put("id", nextId()).put("filing", filing.getLong("id")).put("name", name)
                .put("type", type).put("path", path).put("size", size).put("token", token);
        documents.add(d);
        return d;
    }

    // ---- seed ----

    private void load(JSONObject seed) throws Exception {
        tenant = seed.getJSONObject("tenant");
        addAll(users, seed.getJSONArray("users"));
        addAll(locations, seed.getJSONArray("locations"));
        addAll(docTypes, seed.getJSONArray("documentTypes"));
        addAll(processes, seed.getJSONArray("processes"));
        addAll(tokens, seed.getJSONArray("tokens"));
        addAll(instances, seed.getJSONArray("instances"));
        JSONArray formList = seed.getJSONArray("forms");
        for (int i = 0; i < formList.length(); i++) {
            JSONObject form = Forms.build(formList.getJSONObject(i));
            forms.put(form.getLong("id"), form);
        }
        JSONObject inquiryTable = seed.getJSONObject("inquiries");
        JSONArray names = inquiryTable.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            inquiries.put(names.getString(i), inquiryTable.getJSONArray(names.getString(i)));
        }
        for (JSONObject t : tokens) {
            if (!t.has("globals")) t.put("globals", new JSONObject());
        }
        for (JSONObject i : instances) {
            JSONObject token = byId(tokens, i.getLong("token"));
            if (!i.has("values")) i.put("values", new JSONObject());
            i.put("user", token.getLong("user")).put("process", token.getLong("process"))
                    .put("saved", i.getJSONObject("values").length() > 0);
        }
        JSONArray filingList = seed.getJSONArray("filings");
        for (int i = 0; i < filingList.length(); i++) {
            JSONObject f = filingList.getJSONObject(i);
            long id = f.getLong("id");
            JSONObject values = f.has("values") ? f.getJSONObject("values") : new JSONObject();
            JSONObject rows = new JSONObject();
            JSONArray keys = values.names();
            for (int k = 0; keys != null && k < keys.length(); k++) rows.put(keys.getString(k), nextId());
            JSONObject docType = byId(docTypes, f.getLong("docType"));
            f.put("number", f.optString("number", "RAD-" + id)).put("parent", f.optLong("parent"))
                    .put("token", f.optLong("token")).put("state", f.optInt("state", 1)).put("values", values)
                    .put("rows", rows).put("formId", values.length() > 0 ? docType.optLong("form_id") : 0);
            filings.add(f);
            JSONArray docs = f.has("documents") ? f.getJSONArray("documents") : new JSONArray();
            f.remove("documents");
            for (int k = 0; k < docs.length(); k++) {
                String name = docs.getString(k);
                byte[] data = FileManager.sample(name, f.optString("name") + " - " + f.getString("number"));
                document(f, save(name, data), name, type(name), data.length, f.getLong("token"));
            }
        }
    }

    private static void addAll(List<JSONObject> list, JSONArray array) throws Exception {
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
    }
}
