/*
 * Stand-in for the app's server (see StubServer): files and logs.
 *   UPLOADFILE   /upload/upload.action: multipart savePath + risenUpload (network/UploadFile);
 *                the file is kept under files/upload/<savePath>
 *   /files/...   downloads (data/files and the uploads)
 *   update/RecordUtil  /yhyd/public/risen/parser/control/doProcess.action?parserKey=...&parserRemark=
 *                IF_GETSYSVERSION answers the version of the phone type (app.json "versions",
 *                "default" when the type has none); the other keys (error, phone id, log-on time,
 *                traffic) are kept as logs
 *   LOGURL       /rsmas2/log/usage: the usage log JSON of CommonActivitySupport
 *   app centre   /rsmas2/app/center (the apps of records/apps with the install or remove action for
 *                the user), /rsmas2/app/installed and /removed?app= (DownloadApp's done calls)
 *   photo task   /rsmas2/scan/picture?file= (openScanningPhoto: an uploaded picture is recognised)
 *   ping         /rsmas2/app/ping (showGetUrl: the server's state and latest version)
 *   Wi-Fi portal /rsmas2/wifi/portal?user=&ssid= (MyApplication.reqOuterUrl after connectWifi)
 *   iBeacon      /rsmas2/ble/devices (the beacons of the user's organisation, records/beacon),
 *                /rsmas2/ble/scan?mac=a,b&orgId=&user= (a sign-in for each known beacon)
 */
package stubserver;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers the HTTP handlers on a StubServer for uploads, downloads, version lookups, logging,
 * the app centre, picture scans, a ping, the Wi-Fi portal and iBeacon sign-ins. These handlers
 * share the server's store, and most reads and writes of it are made while synchronized on that
 * store. An upload is kept in store.files under "upload/" plus its save path, and both the /files/
 * download handler and the picture-scan check look up that same key. The parser endpoint answers
 * IF_GETSYSVERSION from the "versions" app map, falling back to its "default" entry, and records
 * any other key as a log entry built by log(). App-centre rows mark an app as installed from the
 * user's "apps" list, and the installed and removed calls update that list. The beacon list and
 * beacon scans keep only beacons whose orgId matches the request's orgId, or the user's organizeId
 * when the request has none.
 */
class FileApi {

    static void register(final StubServer s) {
        s.addHandler("/upload/upload.action", new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                upload(s, r);
            }
        });
        s.addHandler("/files/", new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                String name = Req.decode(r.path.substring("/files/".length()));
                byte[] data;
                synchronized (s.store) {
                    data = s.store.files.get(name);
                }
                if (data == null) {
                    r.send(404, "text/plain;charset=UTF-8", ("没有这个文件: " + name).getBytes("UTF-8"));
                    return;
                }
                r.header("Content-Disposition", "attachment; filename=\"" + name.substring(name.lastIndexOf('/') + 1) + "\"");
                r.send(200, type(name), data);
            }
        });
        StubServer.Handler parser = new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                parser(s, r);
            }
        };
        s.addHandler("/yhyd/public/risen/parser/control/doProcess.action", parser);
        s.addHandler("/public/risen/parser/control/doProcess.action", parser);
        s.addHandler("/rsmas2/log/usage", new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                if (!(r.json instanceof Map) || !(((Map<?, ?>) r.json).get("data") instanceof List)) {
                    r.json(Req.reply(false, "日志格式错误"));
                    return;
                }
                Map<?, ?> body = (Map<?, ?>) r.json;
                int n = 0;
                for (Object o : (List<?>) body.get("data")) {
                    if (o instanceof Map) {
                        Map<String, Object> e = log("usage", body.get("devicecode"));
                        for (Map.Entry<?, ?> f : ((Map<?, ?>) o).entrySet()) {
                            e.put(String.valueOf(f.getKey()), Store.str(f.getValue()));
                        }
                        add(s, e);
                        n++;
                    }
                }
                Map<String, Object> m = Req.reply(true, "已记录");
                m.put("count", String.valueOf(n));
                r.json(m);
            }
        });
        s.addHandler("/rsmas2/app/center", new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                appCenter(s, r);
            }
        });
        StubServer.Handler installed = new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                installed(s, r);
            }
        };
        s.addHandler("/rsmas2/app/installed", installed);
        s.addHandler("/rsmas2/app/removed", installed);
        s.addHandler("/rsmas2/scan/picture", new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                // 拍照识别: 上传过的图片才算识别到, 记下并给出它的地址
                String file = r.p("file").replaceAll("^/+", "");
                boolean ok;
                synchronized (s.store) {
                    ok = !file.isEmpty() && s.store.files.containsKey("upload/" + file);
                    if (ok) {
                        Map<String, Object> e = log("scan", r.p("deviceid"));
                        e.put("file", file);
                        s.store.logs.add(e);
                    }
                }
                Map<String, Object> m = Req.reply(ok, ok ? "识别成功" : "没有收到图片");
                if (ok) {
                    m.put("imgUrl", "{server}/files/upload/" + file);
                }
                r.json(m);
            }
        });
        s.addHandler("/rsmas2/app/ping", new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                Object v = s.store.appMap("versions").get("default");
                String name = v instanceof Map ? Store.str(((Map<?, ?>) v).get("versionName")) : "";
                r.json(Req.reply(true, "服务器正常, 最新版本 " + name + ", 时间 "
                        + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
            }
        });
        s.addHandler("/rsmas2/ble/devices", new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                String org = orgOf(r);
                List<Object> rows = new ArrayList<>();
                synchronized (s.store) {
                    for (Map<String, Object> b : s.store.coll("beacon")) {
                        if (org.isEmpty() || org.equals(Store.str(b.get("orgId")))) {
                            rows.add(new LinkedHashMap<>(b));
                        }
                    }
                }
                Map<String, Object> m = Req.reply(true, "");
                m.put("data", rows);
                r.json(m);
            }
        });
        s.addHandler("/rsmas2/wifi/portal", new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                Map<String, Object> u = s.store.userBy("uuid", r.p("user"));
                if (u == null) {
                    r.json(Req.reply(false, "认证失败: 用户不存在"));
                    return;
                }
                Map<String, Object> e = log("wifi", "");
                e.put("user", Store.str(u.get("uuid")));
                e.put("ssid", r.p("ssid"));
                add(s, e);
                r.json(Req.reply(true, "认证成功"));
            }
        });
        s.addHandler("/rsmas2/ble/scan", new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                scan(s, r);
            }
        });
    }

    private static String orgOf(Req r) {
        Map<String, Object> u = r.user();
        String org = r.p("orgId");
        return org.isEmpty() && u != null ? Store.str(u.get("organizeId")) : org;
    }

    static Map<String, Object> log(String kind, Object device) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("kind", kind);
        e.put("devicecode", Store.str(device));
        e.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return e;
    }

    private static void add(StubServer s, Map<String, Object> e) {
        synchronized (s.store) {
            s.store.logs.add(e);
        }
    }

    private static void upload(StubServer s, Req r) throws IOException {
        byte[] data = r.files.get("risenUpload");
        if (data == null && !r.files.isEmpty()) {
            data = r.files.values().iterator().next();
        }
        String name = r.fileNames.containsKey("risenUpload") ? r.fileNames.get("risenUpload")
                : r.fileNames.isEmpty() ? "" : r.fileNames.values().iterator().next();
        String path = r.p("savePath").replaceAll("^/+", "");
        if (path.isEmpty()) {
            path = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "/" + name;
        }
        if (data == null || path.contains("..") || name.isEmpty()) {
            r.send(400, "application/json;charset=UTF-8", Req.GSON.toJson(Req.reply(false, "没有收到文件")).getBytes("UTF-8"));
            return;
        }
        synchronized (s.store) {
            s.store.files.put("upload/" + path, data);
        }
        Map<String, Object> m = Req.reply(true, "上传成功");
        m.put("filePath", path);
        m.put("fileUrl", "{server}/files/upload/" + path);
        m.put("fileSize", String.valueOf(data.length));
        r.json(m);
    }

    private static void parser(StubServer s, Req r) throws IOException {
        String key = r.p("parserKey");
        Object remark = Req.GSON.fromJson(r.p("parserRemark").isEmpty() ? "{}" : r.p("parserRemark"), Object.class);
        if ("IF_GETSYSVERSION".equals(key)) {
            String type = remark instanceof Map ? Store.str(((Map<?, ?>) remark).get("phoneType")) : "";
            Object v = s.store.appMap("versions").get(type);
            if (!(v instanceof Map)) {
                v = s.store.appMap("versions").get("default");
            }
            if (!(v instanceof Map)) {
                r.json(Req.reply(false, "没有版本信息"));
                return;
            }
            Map<?, ?> ver = (Map<?, ?>) v;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("version", Store.str(ver.get("version")));
            m.put("versionName", Store.str(ver.get("versionName")));
            m.put("downloadURL", "{server}/files/" + Store.str(ver.get("file")));
            m.put("downloadType", Store.str(ver.get("downloadType")));
            m.put("versionRemark", Store.str(ver.get("remark")));
            r.json(m);
            return;
        }
        if (key.isEmpty()) {
            r.json(Req.reply(false, "缺少 parserKey"));
            return;
        }
        Map<String, Object> e = log(key, remark instanceof Map ? ((Map<?, ?>) remark).get("devicecode") : "");
        e.put("remark", remark);
        add(s, e);
        r.json(Req.reply(true, "已记录"));
    }

    /** 用户装了的应用 (用户记录的 apps) */
    @SuppressWarnings("unchecked")
    private static List<Object> apps(Map<String, Object> u) {
        if (!(u.get("apps") instanceof List)) {
            u.put("apps", new ArrayList<Object>());
        }
        return (List<Object>) u.get("apps");
    }

    /** 应用中心: 集合 app 的应用, 装了的给删除与更新, 没装的给安装 */
    private static void appCenter(StubServer s, Req r) throws IOException {
        Map<String, Object> u = r.user();
        List<Object> mine = u == null ? new ArrayList<Object>() : apps(u);
        List<Object> rows = new ArrayList<>();
        synchronized (s.store) {
            for (Map<String, Object> app : s.store.coll("apps")) {
                Map<String, Object> row = new LinkedHashMap<>(app);
                String add = ViewApi.withFields("addAPP({server}/files/app/{file},{title},{server}/rsmas2/app/installed?app={id},package={packageName})", app);
                row.put("installed", mine.contains(Store.str(app.get("id"))) ? "1" : "0");
                row.put("onClick", mine.contains(Store.str(app.get("id")))
                        ? ViewApi.withFields("deleteAPP({title},{packageName},{server}/rsmas2/app/removed?app={id},package={packageName})", app) : add);
                row.put("otherClick", add);
                rows.add(row);
            }
        }
        Map<String, Object> m = Req.reply(true, "");
        m.put("data", rows);
        r.json(m);
    }

    private static void installed(StubServer s, Req r) throws IOException {
        Map<String, Object> u = r.user();
        String app = r.p("app");
        if (u == null || s.store.find("apps", app) == null) {
            r.json(Req.reply(false, u == null ? "请先登录" : "应用不存在"));
            return;
        }
        synchronized (s.store) {
            List<Object> mine = apps(u);
            mine.remove(app);
            if (r.path.endsWith("installed")) {
                mine.add(app);
            }
        }
        r.json(Req.reply(true, r.path.endsWith("installed") ? "已安装" : "已删除"));
    }

    private static void scan(StubServer s, Req r) throws IOException {
        String org = orgOf(r);
        int known = 0;
        int unknown = 0;
        synchronized (s.store) {
            for (String mac : r.p("mac", "data").split(",")) {
                if (mac.trim().isEmpty()) {
                    continue;
                }
                Map<String, Object> beacon = null;
                for (Map<String, Object> b : s.store.coll("beacon")) {
                    if (mac.trim().replace(":", "").equalsIgnoreCase(Store.str(b.get("mac")))
                            && (org.isEmpty() || org.equals(Store.str(b.get("orgId"))))) {
                        beacon = b;
                    }
                }
                if (beacon == null) {
                    unknown++;
                    continue;
                }
                known++;
                Map<String, Object> e = log("beacon", r.p("deviceid"));
                e.put("mac", Store.str(beacon.get("mac")));
                e.put("place", Store.str(beacon.get("name")));
                e.put("user", r.p("user"));
                s.store.logs.add(e);
            }
        }
        Map<String, Object> m = Req.reply(known > 0, known > 0 ? "已签到" : "不是本单位的设备");
        m.put("records", String.valueOf(unknown));
        r.json(m);
    }

    static String type(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (n.endsWith(".pdf")) {
            return "application/pdf";
        }
        if (n.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        if (n.endsWith(".txt")) {
            return "text/plain;charset=UTF-8";
        }
        if (n.endsWith(".html")) {
            return "text/html;charset=UTF-8";
        }
        return "application/octet-stream";
    }
}
