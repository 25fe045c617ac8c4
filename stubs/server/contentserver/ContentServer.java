/*
 * Stand-in for the app's content server, which can't be had here: a small HTTP server on 127.0.0.1
 * that answers the app's .aspx calls from a content folder and keeps what the app sends it.
 * Plain JDK (com.sun.net.httpserver), written from the app's callers (HeaderFragment, EmailForm,
 * EnrollFragment, PendingFragment, SentFileFragment, TempPage, ResultsForm, QuizCursorAdapter).
 *
 * Content folder (contentDir):
 *   tables/<table>.txt  one file for each of the 24 tables in TABLES, one row a line, columns joined
 *                       by '|' in the order of the app's "Insert Into <table> (...)" in HeaderFragment.
 *                       Blank lines and lines starting with '#' are skipped. No value may hold ^ ~ |
 *                       and a row's last field must not be empty (the app's split drops it); quiz rows
 *                       end in one space, which the app trims to '' (question not answered yet).
 *   files/<name>        the files the tables name, served at GET <base url>/files/<name>.
 * The server refuses to start if a row breaks these rules, has the wrong column count, or names a
 * file missing from files/. The tables are read again on every checkupdates, and the stat token is
 * a CRC32 of them, so editing the content makes the app download it again.
 *
 * Received data (receivedDir), UTF-8, one record a line ('|', CR and LF inside values become spaces):
 *   emails.txt       name|email|phone|gender|hotid|filetype|fileid|salesid
 *   enrollments.txt  the 29 '|'-separated fields of each enrollment form
 *   answers.txt      perid|userlevel|quizgroupid|answer, the latest per (perid, userlevel, quizgroupid)
 *   openfile.txt     quizroupid|filename|salesid|userlevel
 *
 * Run: java contentserver.ContentServer [port [contentDir [receivedDir]]]
 * (defaults 8089, stubs/server/content, target/server-received)
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ContentServer {

    /** The content tables in the order of the checkupdates reply, and their column counts. */
    static final String[] TABLES = { "brand", "category", "city", "country", "hotel", "filetype",
            "hotelfiles", "banners", "mainfiles", "hotelcategory", "states", "langs", "page",
            "pagefiles", "quizgroup", "quiz", "activity", "activityfiles", "mainmenu",
            "hotelactivity", "countryactivity", "appsection", "appsectionpage", "appsectionpagelink" };
    static final int[] COLUMNS = { 3, 3, 4, 3, 17, 6, 13, 4, 10, 2, 4, 3, 10, 8, 12, 10, 7, 8, 8, 2,
            2, 4, 7, 8 };

    static final int ENROLLMENT_FIELDS = 29;
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern PART_NAME =
            Pattern.compile("(?i)content-disposition:[^\r\n]*?\\bname=\"([^\"]*)\"");
    private static final Pattern ANSWERS = Pattern.compile("-?\\d+,-?\\d+(~-?\\d+,-?\\d+)*");

    private final int port;
    private final File contentDir;
    private final File receivedDir;
    private volatile String prefix = "";
    private HttpServer server;

    public ContentServer(int port, File contentDir, File receivedDir) {
        this.port = port;
        this.contentDir = contentDir;
        this.receivedDir = receivedDir;
    }

    /** Checks the content (IllegalStateException if broken), then listens on 127.0.0.1. */
    public void start() {
        loadContent();
        receivedDir.mkdirs();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Moves the server's own base URL under a path prefix ("v2" gives http://127.0.0.1:port/v2/). */
    public void moveTo(String pathPrefix) {
        prefix = pathPrefix == null ? "" : pathPrefix.replaceAll("^/+|/+$", "");
    }

    public int getPort() {
        return server != null ? server.getAddress().getPort() : port;
    }

    /** The base URL the app should hold: http://127.0.0.1:port/ plus the moveTo prefix. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/" + (prefix.isEmpty() ? "" : prefix + "/");
    }

    // ---- requests --------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String[] segments = ex.getRequestURI().getPath().split("/");
            String last = segments.length > 0 ? segments[segments.length - 1] : "";
            String parent = segments.length > 1 ? segments[segments.length - 2] : "";
            if (parent.equals("files") && ex.getRequestMethod().equals("GET")) {
                serveFile(ex, last);
                return;
            }
            Map<String, String> form = readForm(ex);
            String reply;
            switch (last.toLowerCase()) {
                case "checkupdates.aspx": reply = checkUpdates(form); break;
                case "checkinternet.aspx": reply = "online"; break;
                case "emailfiles.aspx": reply = emailFiles(form); break;
                case "uploadenrollment.aspx": reply = uploadEnrollment(form); break;
                case "uploadanswer.aspx": reply = uploadAnswer(form); break;
                case "deleteanswer.aspx": reply = deleteAnswer(form); break;
                case "openfile.aspx": reply = openFile(form); break;
                default: send(ex, 404, TEXT, ("No such page: " + last).getBytes(UTF_8)); return;
            }
            send(ex, 200, TEXT, reply.getBytes(UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, TEXT, ("[Error]" + e.getMessage()).getBytes(UTF_8));
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        File file = new File(new File(contentDir, "files"), name);
        if (name.isEmpty() || name.startsWith(".") || !file.isFile()) {
            send(ex, 404, TEXT, ("No such file: " + name).getBytes(UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".pdf") ? "application/pdf"
                : name.endsWith(".txt") ? TEXT : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The text parts of a multipart/form-data body by name (url-encoded forms too, for curl -d). */
    static Map<String, String> readForm(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null) {
            return form;
        }
        Matcher boundary = BOUNDARY.matcher(type);
        if (type.toLowerCase().startsWith("multipart/form-data") && boundary.find()) {
            // ISO-8859-1 keeps one char per byte, so each value's bytes can be decoded as UTF-8.
            String raw = new String(body, ISO_8859_1);
            for (String part : raw.split(Pattern.quote("--" + boundary.group(1)))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher name = PART_NAME.matcher(head < 0 ? "" : part.substring(0, head));
                if (!name.find()) {
                    continue; // the preamble and the closing "--"
                }
                String value = part.substring(head + 4);
                if (value.endsWith("\r\n")) {
                    value = value.substring(0, value.length() - 2);
                }
                form.put(name.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
            }
        } else if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(body, UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
            }
        }
        return form;
    }

    // ---- endpoints -------------------------------------------------------------------------

    /** [baseurl]<url> if the app holds another address, [Error]<text> if it is up to date, else the data. */
    String checkUpdates(Map<String, String> form) {
        String own = baseUrl();
        if (!form.getOrDefault("baseurl", "").trim().equals(own)) {
            return "[baseurl]" + own;
        }
        String[] content;
        try {
            content = loadContent();
        } catch (IllegalStateException e) {
            return "[Error]The content on the server is broken: " + e.getMessage();
        }
        if (form.getOrDefault("stat", "").trim().equals(content[1])) {
            return "[Error]Your content is already up to date.";
        }
        return content[0];
    }

    String emailFiles(Map<String, String> form) {
        List<String> missing = new ArrayList<>();
        for (String key : new String[] { "name", "email", "fileid" }) {
            if (form.getOrDefault(key, "").trim().isEmpty()) {
                missing.add(key);
            }
        }
        // a section of the hotel's details (Details: filetype "Fact", "Sales", ...) names no files
        if (!form.getOrDefault("filetype", "").trim().isEmpty()) {
            missing.remove("fileid");
        }
        if (!missing.isEmpty()) {
            return "[Error]The request is missing: " + String.join(", ", missing) + ".";
        }
        append("emails.txt", List.of(record(form, "name", "email", "phone", "gender", "hotid",
                "filetype", "fileid", "salesid")));
        return "";
    }

    String uploadEnrollment(Map<String, String> form) {
        String data = form.getOrDefault("data", "");
        if (data.trim().isEmpty()) {
            return "[Error]No enrollment form was received.";
        }
        List<String> records = new ArrayList<>();
        for (String record : data.split("~")) {
            int fields = record.split("\\|", -1).length;
            if (fields != ENROLLMENT_FIELDS) {
                return "[Error]Form " + (records.size() + 1) + " has " + fields + " fields instead of "
                        + ENROLLMENT_FIELDS + "; nothing was stored.";
            }
            records.add(record.replaceAll("[\r\n]", " "));
        }
        append("enrollments.txt", records);
        return records.size() == 1 ? "1 enrollment form received."
                : records.size() + " enrollment forms received.";
    }

    String uploadAnswer(Map<String, String> form) {
        if (form.getOrDefault("perid", "").trim().isEmpty()) {
            return "[Error]No personnel id was sent; sign in first.";
        }
        String answer = form.getOrDefault("answer", "").trim();
        if (answer.isEmpty()) {
            return "[Error]No answers were sent.";
        }
        if (!ANSWERS.matcher(answer).matches()) {
            return "[Error]The answers must read quizid,answer~quizid,answer...";
        }
        replaceAnswers(record(form, "perid", "userlevel", "quizgroupid"), record(form, "answer"));
        return "";
    }

    String deleteAnswer(Map<String, String> form) {
        replaceAnswers(record(form, "perid", "userlevel", "quizgroupid"), null);
        return "";
    }

    String openFile(Map<String, String> form) {
        append("openfile.txt", List.of(record(form, "quizroupid", "filename", "salesid", "userlevel")));
        return "";
    }

    /** The named parts, trimmed and joined by '|' (a '|' or line break inside a value becomes a space). */
    private static String record(Map<String, String> form, String... keys) {
        List<String> values = new ArrayList<>();
        for (String key : keys) {
            values.add(form.getOrDefault(key, "").trim().replaceAll("[|\r\n]", " "));
        }
        return String.join("|", values);
    }

    // ---- received data ---------------------------------------------------------------------

    private synchronized void append(String name, List<String> lines) {
        try {
            receivedDir.mkdirs();
            Files.write(new File(receivedDir, name).toPath(), lines, UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Drops the answers.txt line of this key and, unless answer is null, adds key|answer. */
    private synchronized void replaceAnswers(String key, String answer) {
        try {
            receivedDir.mkdirs();
            File file = new File(receivedDir, "answers.txt");
            List<String> lines = new ArrayList<>();
            if (file.isFile()) {
                for (String line : Files.readAllLines(file.toPath(), UTF_8)) {
                    if (!line.isEmpty() && !line.startsWith(key + "|")) {
                        lines.add(line);
                    }
                }
            }
            if (answer != null) {
                lines.add(key + "|" + answer);
            }
            Files.write(file.toPath(), lines, UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- content ---------------------------------------------------------------------------

    /**
     * Reads and checks every table. Returns { data reply, stat token }: the 24 sections (rows
     * joined by '~') and the stat token, all joined by '^'. Throws IllegalStateException on a
     * broken row or a missing file.
     */
    String[] loadContent() {
        CRC32 crc = new CRC32();
        List<String> sections = new ArrayList<>();
        for (int t = 0; t < TABLES.length; t++) {
            File file = new File(contentDir, "tables/" + TABLES[t] + ".txt");
            byte[] bytes;
            try {
                bytes = Files.readAllBytes(file.toPath());
            } catch (IOException e) {
                throw new IllegalStateException("cannot read table file " + file);
            }
            crc.update(TABLES[t].getBytes(UTF_8));
            crc.update(bytes);
            List<String> rows = new ArrayList<>();
            String[] lines = new String(bytes, UTF_8).split("\r?\n");
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String where = TABLES[t] + ".txt line " + (i + 1);
                String[] fields = line.split("\\|", -1);
                if (line.contains("^") || line.contains("~")) {
                    throw new IllegalStateException(where + " holds ^ or ~");
                }
                if (fields.length != COLUMNS[t]) {
                    throw new IllegalStateException(
                            where + " has " + fields.length + " columns instead of " + COLUMNS[t]);
                }
                if (fields[fields.length - 1].isEmpty()) {
                    throw new IllegalStateException(where + " ends in an empty field, which the app drops");
                }
                for (String name : namedFiles(TABLES[t], fields)) {
                    File named = new File(contentDir, "files/" + name);
                    if (!name.isEmpty() && (name.contains("/") || !named.isFile())) {
                        throw new IllegalStateException(where + " names " + name + ", which is not in files/");
                    }
                }
                rows.add(line);
            }
            sections.add(String.join("~", rows));
        }
        String stat = String.format("%08x", crc.getValue());
        sections.add(stat);
        return new String[] { String.join("^", sections), stat };
    }

    /** The files a row names that the app downloads from files/ (see HeaderFragment.checkFilesToDownload). */
    static List<String> namedFiles(String table, String[] f) {
        switch (table) {
            case "hotelfiles": return f[10].equals("1") ? List.of(f[3]) : List.of(); // type 0: a URL
            case "mainfiles": return List.of(f[3], f[4]);
            case "page": return List.of(f[4]);
            case "pagefiles": case "activityfiles": return List.of(f[2]);
            case "appsectionpage": return List.of(f[4], f[5]);
            case "appsectionpagelink": return List.of(f[4]);
            case "quizgroup": return f[11].equals("1") || f[11].equals("2") ? List.of(f[2]) : List.of();
            default: return List.of();
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File content = new File(args.length > 1 ? args[1] : "stubs/server/content");
        File received = new File(args.length > 2 ? args[2] : "target/server-received");
        ContentServer server = new ContentServer(port, content, received);
        server.start();
        System.out.println("Content server at " + server.baseUrl() + " serving " + content
                + ", received data in " + received + " (stop with Ctrl-C)");
    }
}
