/*
 * Stand-in for AMap's place search web service (the cloud behind the search SDK's PoiSearch,
 * restsdk.amap.com and dualstack-arestapi.amap.com; the vendor's, not here). It is a local HTTP
 * proxy that the JVM's http(s).proxyHost/proxyPort point at: it answers CONNECT to a *.amap.com
 * host with 200 and then speaks TLS itself with the self-signed certificate that stubs/amap/cert.sh
 * makes (the test JVMs trust it through javax.net.ssl.trustStore). It connects nowhere: CONNECT to
 * another host and plain HTTP through it get 502. It answers from the places in data/places.json:
 *   POST /v3/place/around   location=lng,lat, radius (m), keywords: the places within the radius,
 *                           nearest first, with their distance
 *   POST /v3/place/text     keywords: the places whose name or address holds one of the keywords
 *                           (split by "|")
 * both paged by offset (the page size) and page (from 1); other paths get 404.
 *
 *   PlaceSearch p = PlaceSearch.start(new File("target/amap/amap.p12"), new File("stubs/amap/data/places.json"));
 *   p.port(); p.stop();
 */
package stubamap;

import com.google.gson.Gson;

import stubserver.DataApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class PlaceSearch {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Gson GSON = new Gson();
    private final ServerSocket server;
    private final KeyManager[] keys;
    private final List<Map<String, String>> places;

    /** data/places.json */
    private static class Data {
        List<Map<String, String>> pois;
    }

    private PlaceSearch(File keyStore, File data) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, PASSWORD);
        keys = kmf.getKeyManagers();
        places = GSON.fromJson(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8), Data.class).pois;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    public static PlaceSearch start(File keyStore, File data) throws Exception {
        PlaceSearch p = new PlaceSearch(keyStore, data);
        Thread t = new Thread(p::accept, "amap-place-search");
        t.setDaemon(true);
        t.start();
        return p;
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void accept() {
        while (true) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "amap-place-search-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(60000);
            List<String> head = head(s.getInputStream());
            if (head == null) {
                return;
            }
            String[] line = head.get(0).split(" ");
            String host = line[1].contains(":") ? line[1].substring(0, line[1].lastIndexOf(':')).toLowerCase() : "";
            if (!"CONNECT".equals(line[0]) || !host.endsWith(".amap.com")) {
                reply(s.getOutputStream(), 502, "text/plain", "no way out from here: " + head.get(0));
                return;
            }
            s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            s.getOutputStream().flush();
            // the TLS provider of the moment: under Robolectric, Conscrypt once the test runs (the JDK's own fails then)
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys, null, null);
            SSLSocket ssl = (SSLSocket) context.getSocketFactory().createSocket(s, host, s.getPort(), true);
            ssl.setUseClientMode(false);
            while (exchange(ssl.getInputStream(), ssl.getOutputStream())) {
                // the next request on this connection
            }
        } catch (IOException | GeneralSecurityException gone) {
            // the client closed the connection, or no TLS with it
        }
    }

    /** One request and its answer; false once the client is done with the connection. */
    private boolean exchange(InputStream in, OutputStream out) throws IOException {
        List<String> head = head(in);
        if (head == null) {
            return false;
        }
        String[] line = head.get(0).split(" ");
        int length = 0;
        boolean close = false;
        for (String h : head) {
            String lower = h.toLowerCase();
            if (lower.startsWith("content-length:")) {
                length = Integer.parseInt(h.substring(15).trim());
            } else if (lower.startsWith("connection:")) {
                close = lower.contains("close");
            }
        }
        byte[] body = new byte[length];
        for (int n = 0; n < length; ) {
            int r = in.read(body, n, length - n);
            if (r < 0) {
                return false;
            }
            n += r;
        }
        String path = line[1];
        Map<String, String> query = new HashMap<>();
        if (path.contains("?")) {
            form(path.substring(path.indexOf('?') + 1), query);
            path = path.substring(0, path.indexOf('?'));
        }
        form(new String(body, StandardCharsets.UTF_8), query);
        if ("/v3/place/around".equals(path) || "/v3/place/text".equals(path)) {
            reply(out, 200, "application/json;charset=UTF-8", GSON.toJson(search(query, path.endsWith("around"))));
        } else {
            reply(out, 404, "application/json;charset=UTF-8", "{\"status\":\"0\",\"info\":\"NOT_FOUND\",\"infocode\":\"404\"}");
        }
        return !close;
    }

    private Map<String, Object> search(Map<String, String> query, boolean around) {
        String keywords = query.containsKey("keywords") ? query.get("keywords").trim() : "";
        double[] center = around ? point(query.get("location")) : null;
        double radius = query.containsKey("radius") ? Double.parseDouble(query.get("radius")) : 3000;
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> place : places) {
            if (!keywords.isEmpty() && !holds(place, keywords)) {
                continue;
            }
            Map<String, String> poi = new LinkedHashMap<>(place);
            poi.put("distance", "");
            if (center != null) {
                double[] at = point(place.get("location"));
                long d = Math.round(DataApi.meters(center[0], center[1], at[0], at[1]));
                if (d > radius) {
                    continue;
                }
                poi.put("distance", String.valueOf(d));
            }
            found.add(poi);
        }
        if (center != null) {
            found.sort(Comparator.comparingLong(p -> Long.parseLong(p.get("distance"))));
        }
        int size = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 20;
        int page = query.containsKey("page") ? Math.max(1, Integer.parseInt(query.get("page"))) : 1;
        Map<String, Object> suggestion = new LinkedHashMap<>();
        suggestion.put("keywords", Collections.emptyList());
        suggestion.put("cities", Collections.emptyList());
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", "1");
        r.put("count", String.valueOf(found.size()));
        r.put("info", "OK");
        r.put("infocode", "10000");
        r.put("suggestion", suggestion);
        r.put("pois", found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size)));
        return r;
    }

    private static boolean holds(Map<String, String> place, String keywords) {
        for (String k : keywords.split("\\|")) {
            if (!k.trim().isEmpty() && (place.get("name").contains(k.trim()) || place.get("address").contains(k.trim()))) {
                return true;
            }
        }
        return false;
    }

    /** "lng,lat" */
    private static double[] point(String location) {
        String[] p = location.split(",");
        return new double[] {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }

    private static void form(String text, Map<String, String> into) throws IOException {
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** The request line and headers, up to the blank line; null at the end of the stream. */
    private static List<String> head(InputStream in) throws IOException {
        List<String> lines = new ArrayList<>();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                String l = new String(line.toByteArray(), StandardCharsets.ISO_8859_1).trim();
                line.reset();
                if (l.isEmpty()) {
                    if (lines.isEmpty()) {
                        continue;
                    }
                    return lines;
                }
                lines.add(l);
            } else {
                line.write(c);
            }
        }
        return null;
    }

    private static void reply(OutputStream out, int code, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : code == 404 ? " Not Found" : " Bad Gateway")
                + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }
}
