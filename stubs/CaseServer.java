/*
 * Stand-in for the case server (R.string.ip + /ecc/...), which can't be had here. It answers the
 * app's three requests from the sample cases in stubs/cases.txt and serves the update file:
 *   java stubs/CaseServer.java [port [newestVersion updateFile]]
 * Run from the project's root. With no newest version it offers no update.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CaseServer {
    static final String[] FIELDS = {"BARCODE", "ACC_RLT", "CODE_DESC", "P01_NAME", "ADDR_DES", "LAND_DES", "TMDNUM"};
    static final Map<String, String[]> cases = new LinkedHashMap<>();
    static long newestVersion;
    static Path updateFile;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        if (args.length > 2) {
            newestVersion = Long.parseLong(args[1]);
            updateFile = Path.of(args[2]);
        }
        for (String line : Files.readAllLines(Path.of("stubs/cases.txt"))) {
            if (!line.startsWith("#") && !line.isBlank()) {
                String[] row = line.split("\\|", -1);
                cases.put(row[0], row);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/ecc/", CaseServer::handle);
        server.start();
        System.out.println("CaseServer on http://localhost:" + port + "/ecc/ with " + cases.size() + " cases");
    }

    static void handle(HttpExchange exchange) throws IOException {
        System.out.println(exchange.getRequestURI());
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        byte[] body;
        if (path.equals("/ecc/ec_getNowStates.jsp")) {
            body = nowStates(query, "http://" + exchange.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/ecc/ec_getHistoryStates")) {
            body = historyStates(query.get("BARCODE"), path.equals("/ecc/ec_getHistoryStates2.jsp")).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/ecc/eccQS.apk") && updateFile != null) {
            body = Files.readAllBytes(updateFile);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The asked numbers that are known, in the order asked; an update when the app is older. */
    static String nowStates(Map<String, String> query, String self) {
        StringBuilder list = new StringBuilder();
        for (String code : query.getOrDefault("BARCODES", "").split(",")) {
            String[] row = cases.get(code.replace("'", "").trim());
            if (row == null) continue;
            list.append(list.length() > 0 ? "," : "").append('{');
            for (int i = 0; i < FIELDS.length; i++)
                list.append(i > 0 ? "," : "").append(quote(FIELDS[i])).append(':').append(quote(row[i]));
            list.append('}');
        }
        long appVersion = Long.parseLong(query.getOrDefault("app_version", "0"));
        return "{\"result\":\"1\",\"isNewVer\":" + (appVersion < newestVersion ? 0 : 1)
                + ",\"plistURL\":" + quote(self + "/ecc/eccQS.apk") + ",\"stateList\":[" + list + "]}";
    }

    /** The case's stops with their record counts; preview cases (ending in Q) on the second path only. */
    static String historyStates(String barcode, boolean preview) {
        String[] row = barcode == null ? null : cases.get(barcode);
        if (row == null || barcode.endsWith("Q") != preview) return "{\"result\":\"0\",\"historyList\":[]}";
        StringBuilder list = new StringBuilder();
        for (String stop : row[FIELDS.length].split(";", -1)) {
            String[] records = stop.isEmpty() ? new String[0] : stop.split("\\+");
            list.append(list.length() > 0 ? "," : "").append("{\"count\":").append(quote(String.valueOf(records.length)))
                    .append(",\"show_text\":").append(quote(String.join("\n", records))).append('}');
        }
        return "{\"result\":\"1\",\"historyList\":[" + list + "]}";
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return map;
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
