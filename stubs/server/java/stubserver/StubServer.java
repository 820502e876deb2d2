/*
 * Stand-in for the app's server (the addresses JCApplication and MyApplication name: the rsmas2
 * view configs, data and sign-in under /rsmas2/, the phone book under /pt/public/service/, the
 * upload under /upload/, the SMS code under /public/app/, the update check and logs under
 * /yhyd/public/risen/parser/). A small HTTP server on the JDK's com.sun.net.httpserver with its
 * data in plain files (see Store); it checks users and passwords, keeps sessions (JSESSIONID),
 * serves the view configs, pages and searches the stored records, stores submits, deletions,
 * read marks and uploads. The "SMS" it sends go to an outbox (smsTo, and printed on stdout).
 *
 *   StubServer s = StubServer.start(0, new File("stubs/server/data"));   // 0 = a free port
 *   s.port(); s.stop();
 *   java -cp ... stubserver.StubServer [port (8085)] [data dir (stubs/server/data)]
 *
 * Other stand-ins add their own paths with addHandler (a path ending in "/" is a prefix).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    public interface Handler {
        void handle(Req req) throws IOException;
    }

    private final HttpServer http;
    private final ExecutorService pool;
    public final Store store;
    /** the chat server's HTTP plugins, file server and group component (stubs/chat) */
    public final stubchat.ChatPlugins chat;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    /** JSESSIONID -> 用户 uuid */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** 发出的短信: 手机号 -> 内容 */
    private final Map<String, List<String>> outbox = new ConcurrentHashMap<>();
    /** 待验证的短信验证码: 用途:手机号 -> 码 */
    final Map<String, String> codes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private StubServer(int port, File dataDir) throws IOException {
        store = new Store(dataDir);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                dispatch(ex);
            }
        });
        AccountApi.register(this);
        ViewApi.register(this);
        DataApi.register(this);
        OrgApi.register(this);
        FileApi.register(this);
        PayApi.register(this);
        chat = stubchat.ChatPlugins.register(http, dataDir, p -> {
            synchronized (store) {
                return store.files.get("upload/" + p);
            }
        });
    }

    public static StubServer start(int port, File dataDir) throws IOException {
        StubServer s = new StubServer(port, dataDir);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        chat.stop();
        http.stop(0);
        pool.shutdownNow();
    }

    /** 加一个处理路径; 以 "/" 结尾的路径按前缀匹配 */
    public void addHandler(String path, Handler handler) {
        handlers.put(path, handler);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Handler h = handlers.get(path);
            if (h == null) {
                String best = null;
                for (String p : handlers.keySet()) {
                    if (p.endsWith("/") && path.startsWith(p) && (best == null || p.length() > best.length())) {
                        best = p;
                    }
                }
                h = best == null ? null : handlers.get(best);
            }
            Req req = new Req(this, ex);
            if (h == null) {
                req.send(404, "application/json;charset=UTF-8",
                        Req.GSON.toJson(Req.reply(false, "没有这个接口: " + path)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            h.handle(req);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                byte[] msg = Req.GSON.toJson(Req.reply(false, String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(500, msg.length);
                ex.getResponseBody().write(msg);
            } catch (IOException ignored) {
                // 已经开始应答
            }
            ex.close();
        }
    }

    // ---- 会话 ----

    String newSession(String userUuid) {
        String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        sessions.put(id, userUuid);
        return id;
    }

    Map<String, Object> sessionUser(String sessionId) {
        String uuid = sessionId == null || sessionId.isEmpty() ? null : sessions.get(sessionId);
        return uuid == null ? null : store.userBy("uuid", uuid);
    }

    /** 结束一个用户的全部会话, 返回结束的个数 */
    int endSessions(String userUuid) {
        int n = 0;
        for (Iterator<Map.Entry<String, String>> it = sessions.entrySet().iterator(); it.hasNext(); ) {
            if (it.next().getValue().equals(userUuid)) {
                it.remove();
                n++;
            }
        }
        return n;
    }

    void endSession(String sessionId) {
        if (sessionId != null) {
            sessions.remove(sessionId);
        }
    }

    public boolean hasSession(String userUuid) {
        return sessions.containsValue(userUuid);
    }

    // ---- 短信 ----

    /** 生成并"发送"一个 6 位验证码 */
    String sendCode(String purpose, String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(purpose + ":" + mobile, code);
        sms(mobile, "您的验证码是" + code + ", 5分钟内有效");
        return code;
    }

    /** 校验验证码; 对时 remove 为 true 则作废它 */
    boolean checkCode(String purpose, String mobile, String code, boolean remove) {
        String key = purpose + ":" + mobile;
        String want = codes.get(key);
        boolean ok = want != null && want.equals(code);
        if (ok && remove) {
            codes.remove(key);
        }
        return ok;
    }

    void sms(String mobile, String text) {
        List<String> l = outbox.get(mobile);
        if (l == null) {
            l = Collections.synchronizedList(new ArrayList<String>());
            outbox.put(mobile, l);
        }
        l.add(text);
        System.out.println("[stubserver] SMS " + mobile + ": " + text);
    }

    /** 发给某个手机号的短信, 先发的在前 */
    public List<String> smsTo(String mobile) {
        List<String> l = outbox.get(mobile);
        return l == null ? new ArrayList<String>() : new ArrayList<>(l);
    }

    /** 发给某个手机号的最后一个验证码, 没有时为空串 */
    public String lastCode(String mobile) {
        List<String> l = smsTo(mobile);
        for (int i = l.size() - 1; i >= 0; i--) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("验证码是(\\d{6})").matcher(l.get(i));
            if (m.find()) {
                return m.group(1);
            }
        }
        return "";
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return m;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        StubServer s = start(port, data);
        System.out.println("[stubserver] http://127.0.0.1:" + s.port() + " data " + data.getAbsolutePath());
    }
}
