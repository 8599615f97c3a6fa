// Stand-in for the company's server that StockScan calls: a small working replacement, not the real one.
// HTTPS on 127.0.0.1:443 for dashboard.company.example, scan-portal.example, dashboard.stockscan.example
// and reports.example, all answered from one in-memory store seeded below (listed in the README).
// Run with the JDK alone: java stubs/StockScanServer.java <keystore.p12> <password>  (stubs/run.sh does it)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StockScanServer {

    record User(String password, String rights) {}

    record Sku(String code, String barcode, int qtyPerPallet, String batch, String unit) {}

    static final class Pallet {
        String sku, batch, remark, location, user;
        int quantity;

        boolean loaded() { return sku != null; }
    }

    static final Map<String, User> USERS = Map.of(
            "admin", new User("admin123", "E+P+R+O"),
            "clerk", new User("clerk123", "E+O"));
    static final List<Sku> SKUS = List.of(
            new Sku("MILK-1L", "8901262010016", 48, "B2412A", "CRATE"),
            new Sku("BUTTER500", "8901262150019", 60, "B2412B", "BOX"));
    static final Set<String> LOCATIONS = Set.of("A01", "A02", "B01", "B02");
    static final Map<String, Pallet> PALLETS = new TreeMap<>();

    static {
        for (int i = 1; i <= 20; i++) PALLETS.put(String.format("PAL%03d", i), new Pallet());
    }

    public static void main(String[] args) throws Exception {
        char[] password = args[1].toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/scan/", StockScanServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("StockScan server stand-in listening on 127.0.0.1:443");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String page = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String type = "text/plain";
        String body;
        synchronized (PALLETS) {
            if (page.contains("export")) {
                type = "text/csv";
                exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"stock_report.csv\"");
                body = csv();
            } else if (page.equals("rtp.php")) {
                type = "text/html";
                body = report(q.getOrDefault("username", ""));
            } else {
                body = answer(page, q);
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String answer(String page, Map<String, String> q) {
        switch (page) {
            case "login.php": {
                User user = USERS.get(q.getOrDefault("username", ""));
                return user != null && user.password().equals(q.getOrDefault("password", ""))
                        ? user.rights() : "Error-Invalid username or password";
            }
            case "pallet_validate.php": {
                String no = upper(q.getOrDefault("pallet", ""));
                Pallet p = PALLETS.get(no);
                if (p == null) return "";
                return p.loaded() ? "Pallet is already Loaded." : no + ":free";
            }
            case "skucode.php": {
                Sku s = sku(q.getOrDefault("code", ""));
                return s == null ? "" : s.qtyPerPallet() + "-" + s.batch() + "-" + s.unit() + "-" + s.code();
            }
            case "stock_in.php": {
                String no = upper(q.getOrDefault("pallet_no", ""));
                Pallet p = PALLETS.get(no);
                if (p == null) return "Error-Unknown pallet " + no;
                if (p.loaded()) return "Error-Pallet " + no + " is already loaded";
                Sku s = sku(q.getOrDefault("sku_code", ""));
                if (s == null) return "Error-Unknown SKU " + q.getOrDefault("sku_code", "");
                int quantity;
                try {
                    quantity = Integer.parseInt(upper(q.getOrDefault("quantity", "")));
                } catch (NumberFormatException e) {
                    quantity = 0;
                }
                if (quantity <= 0) return "Error-Quantity must be a whole number above 0";
                String batch = upper(q.getOrDefault("batch_no", ""));
                p.sku = s.code();
                p.batch = batch.isEmpty() ? s.batch() : batch;
                p.quantity = quantity;
                p.remark = q.getOrDefault("remark", "");
                p.location = upper(q.getOrDefault("location", ""));
                p.user = q.getOrDefault("username", "");
                return "Pallet " + no + " loaded with " + quantity + " " + s.unit() + " of " + s.code()
                        + ", batch " + p.batch + ".";
            }
            case "pallet_search.php": {
                String no = upper(q.getOrDefault("palletno", ""));
                Pallet p = PALLETS.get(no);
                if (p == null || !p.loaded()) return "";
                if (!p.location.isEmpty()) return "error:Pallet " + no + " is already positioned at " + p.location;
                return String.join("|", no, p.sku, p.batch, String.valueOf(p.quantity), p.remark);
            }
            case "save_pallet_location.php": {
                String no = upper(q.getOrDefault("pallet_no", ""));
                String location = upper(q.getOrDefault("location_id", ""));
                Pallet p = PALLETS.get(no);
                if (p == null || !p.loaded()) return "error:Pallet " + no + " is not loaded";
                if (!LOCATIONS.contains(location)) return "error:Unknown location " + location;
                p.location = location;
                p.remark = q.getOrDefault("remark", "");
                return "success";
            }
            case "stockout.php": {
                String no = upper(q.getOrDefault("palletno", ""));
                Pallet p = PALLETS.get(no);
                if (p == null) return "Error: Unknown pallet " + no;
                if (!p.loaded()) return "Error: Pallet " + no + " is empty";
                String done = "Success: Pallet " + no + " taken out with " + p.quantity + " of " + p.sku
                        + ", batch " + p.batch + ".";
                PALLETS.put(no, new Pallet());
                return done;
            }
            default:
                return null;
        }
    }

    static String report(String username) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>Stock Report</title></head><body><h1>Stock Report</h1><p>User: " + esc(username) + "</p>"
                + "<a href=\"rtp_export.php?username=" + URLEncoder.encode(username, StandardCharsets.UTF_8)
                + "\" download=\"stock_report.csv\">Export CSV</a><table border=\"1\"><tr>");
        for (String h : HEADERS) html.append("<th>").append(h).append("</th>");
        html.append("</tr>");
        for (List<String> row : rows()) {
            html.append("<tr>");
            for (String cell : row) html.append("<td>").append(esc(cell)).append("</td>");
            html.append("</tr>");
        }
        return html.append("</table></body></html>").toString();
    }

    static final List<String> HEADERS = List.of("Pallet", "SKU", "Batch", "Quantity", "Location", "Remark", "User");

    static List<List<String>> rows() {
        return PALLETS.entrySet().stream().filter(e -> e.getValue().loaded()).map(e -> {
            Pallet p = e.getValue();
            return List.of(e.getKey(), p.sku, p.batch, String.valueOf(p.quantity), p.location, p.remark, p.user);
        }).collect(Collectors.toList());
    }

    static String csv() {
        return Stream.concat(Stream.of(HEADERS), rows().stream())
                .map(row -> row.stream().map(c -> "\"" + c.replace("\"", "\"\"") + "\"").collect(Collectors.joining(",")))
                .collect(Collectors.joining("\r\n", "", "\r\n"));
    }

    static Sku sku(String code) {
        String c = upper(code);
        return SKUS.stream().filter(s -> s.code().equals(c) || s.barcode().equals(c)).findFirst().orElse(null);
    }

    static String upper(String s) {
        return s == null ? "" : s.trim().toUpperCase(Locale.ROOT);
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return q;
    }
}
