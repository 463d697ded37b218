// Stands in for the maker's update server (not available): builds the numbers database the app
// downloads from a plain list, serves it at /iidata779.zip on 127.0.0.1 and prints block reports.
// Run: java stubs/updateserver/UpdateServer.java LIST [PORT]
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Update server stand-in: GET /iidata779.zip (built from the list on each request), GET /block. */
public class UpdateServer {

    /** Prefixes that ScreeningService names by four digits instead of three. */
    private static final List<String> SPECIAL_PREFIXES = List.of("796", "790", "749", "792", "551");

    /** Starts serving on 127.0.0.1:port (0 = any free port) the archive built from list. */
    public static HttpServer start(Path list, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/iidata779.zip", ex -> send(ex, buildZip(list)));
        server.createContext("/block", ex -> {
            Map<String, String> q = query(ex.getRequestURI().getQuery());
            System.out.println("block report: phone=" + q.get("phone") + " timestamp=" + q.get("timestamp"));
            send(ex, new byte[0]);
        });
        server.start();
        return server;
    }

    /** Args: LIST [PORT, default 61980]; prints the archive URL. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 61980;
        HttpServer server = start(Path.of(args[0]), port);
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/iidata779.zip");
    }

    /**
     * Builds the zip: a v1 db<prefix>.zdata per prefix ("ZI", Long count, Byte 1, then Long key +
     * Byte type per record), index.dat naming them, counter.dat with the record count.
     * Prefix and key as ScreeningService looks a number up; numbers of 6 digits or fewer it never looks up.
     */
    static byte[] buildZip(Path list) throws IOException {
        Map<String, List<long[]>> files = new TreeMap<>();
        int count = 0;
        for (String line : Files.readAllLines(list)) {
            String[] parts = line.trim().split("\\s+");
            String digits = parts[0].replace("+", "");
            if (parts.length < 2 || digits.length() <= 6) continue;
            String prefix = digits.substring(0, 3);
            if (SPECIAL_PREFIXES.contains(prefix)) prefix = digits.substring(0, 4);
            long key = Long.parseLong(digits.substring(3, Math.min(digits.length(), 14)));
            files.computeIfAbsent("db" + prefix + ".zdata", k -> new ArrayList<>())
                    .add(new long[] {key, Integer.parseInt(parts[1])});
            count++;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        StringBuilder index = new StringBuilder();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            DataOutputStream out = new DataOutputStream(zip);
            for (Map.Entry<String, List<long[]>> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                out.writeBytes("ZI");
                out.writeLong(file.getValue().size());
                out.writeByte(1);
                for (long[] record : file.getValue()) {
                    out.writeLong(record[0]);
                    out.writeByte((int) record[1]);
                }
                index.append(file.getKey()).append('\n');
            }
            zip.putNextEntry(new ZipEntry("index.dat"));
            zip.write(index.toString().getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("counter.dat"));
            zip.write(String.valueOf(count).getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /** The decoded name=value pairs of a query. */
    private static Map<String, String> query(String query) {
        Map<String, String> q = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return q;
    }

    /** Answers 200 with body. */
    private static void send(HttpExchange ex, byte[] body) throws IOException {
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
