/*
 * Stand-in for the app's server (see StubServer): one HTTP request as the handlers read it —
 * the parameters of the query string and of a form, multipart or JSON body, the cookies, the
 * signed-in user of the session — and the reply helpers.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class Req {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern ESCAPED = Pattern.compile("%[0-9A-Fa-f]{2}");

    public final HttpExchange ex;
    public final StubServer server;
    public final String path;
    public final String method;
    /** 查询串与表单里的参数, 各取第一个值, 已解码 */
    public final Map<String, String> params = new LinkedHashMap<>();
    /** multipart 里的文件: 字段名 -> 内容 / 文件名 */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    public final Map<String, String> fileNames = new LinkedHashMap<>();
    /** 已解码完的参数 (表单体), p() 不再解 */
    private final java.util.Set<String> decoded = new java.util.HashSet<>();
    /** JSON 请求体 (Content-Type 为 json 时) */
    public Object json;
    public byte[] body = new byte[0];

    Req(StubServer server, HttpExchange ex) throws IOException {
        this.server = server;
        this.ex = ex;
        this.method = ex.getRequestMethod();
        this.path = ex.getRequestURI().getRawPath();
        parseQuery(ex.getRequestURI().getRawQuery());
        body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (body.length > 0) {
            if (type.startsWith("multipart/form-data")) {
                Multipart.parse(body, type, ex.getRequestHeaders().getFirst("Content-Type"), params, files, fileNames);
            } else if (type.contains("json")) {
                json = GSON.fromJson(new String(body, StandardCharsets.UTF_8), Object.class);
            } else {
                parseForm(new String(body, StandardCharsets.ISO_8859_1));
            }
        }
    }

    private void parseQuery(String raw) {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = decode(i < 0 ? pair : pair.substring(0, i));
            String v = i < 0 ? "" : decode(pair.substring(i + 1));
            if (!params.containsKey(k)) {
                params.put(k, v);
            }
        }
    }

    /**
     * 表单体 (ActionUtil 的 actionServer): 客户端先把每个值 URLEncoder 编码, Volley 再编码一次,
     * 所以解两次; 查询串里有的同名参数优先
     */
    private void parseForm(String raw) {
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = decode(i < 0 ? pair : pair.substring(0, i));
            if (!params.containsKey(k)) {
                params.put(k, i < 0 ? "" : decode(decode(pair.substring(i + 1))));
                decoded.add(k);
            }
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /**
     * 参数值; 客户端常把已编码的值再编码一次 (URLEncoder 后又经 StringRequestUtil 或 Volley 编码),
     * 所以仍含 %XX 时再解一次
     */
    public String p(String name) {
        String v = params.get(name);
        if (v == null) {
            return "";
        }
        if (decoded.contains(name)) {
            return v.trim();
        }
        for (int i = 0; i < 3 && ESCAPED.matcher(v).find(); i++) {
            String d = decode(v);
            if (d.equals(v)) {
                break;
            }
            v = d;
        }
        return v.trim();
    }

    /** 第一个非空的参数 */
    public String p(String... names) {
        for (String n : names) {
            String v = p(n);
            if (!v.isEmpty()) {
                return v;
            }
        }
        return "";
    }

    public int intP(String name, int def) {
        try {
            return Integer.parseInt(p(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public String cookie(String name) {
        String all = ex.getRequestHeaders().getFirst("Cookie");
        if (all == null) {
            return "";
        }
        for (String c : all.split(";")) {
            int i = c.indexOf('=');
            if (i > 0 && c.substring(0, i).trim().equals(name)) {
                return c.substring(i + 1).trim();
            }
        }
        return "";
    }

    /** 会话 (JSESSIONID) 登录的用户, 没有时为 null */
    public Map<String, Object> user() {
        return server.sessionUser(cookie("JSESSIONID"));
    }

    /** 客户端访问本服务用的地址, 配置与数据里的 {server} 换成它 */
    public String base() {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + server.port();
        }
        return "http://" + host;
    }

    public void header(String name, String value) {
        ex.getResponseHeaders().add(name, value);
    }

    public void json(Object reply) throws IOException {
        String text = reply instanceof String ? (String) reply : GSON.toJson(reply);
        send(200, "application/json;charset=UTF-8", text.replace("{server}", base()).getBytes(StandardCharsets.UTF_8));
    }

    public void send(int code, String contentType, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        // 数据随提交变化, 不让 Volley 缓存
        ex.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(data);
            os.close();
        }
        ex.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** 一个 {success, msg} 的应答对象, 调用方可再往里放字段 */
    public static Map<String, Object> reply(boolean ok, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", String.valueOf(ok));
        m.put("msg", msg);
        return m;
    }
}
