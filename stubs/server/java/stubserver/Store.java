/*
 * Stand-in for the app's server (see StubServer): the data it serves, read from the data
 * directory's plain JSON files when the server starts and kept in memory from then on, so that
 * what one server instance is sent (submits, deletions, new passwords, uploads) changes only
 * that instance and never the files.
 *   app.json         roots (appid -> root vduuid), weak passwords, disabled devices, service
 *                    hours, app versions per phone type, collection rules
 *   users.json       the users (sign-in and the people of the phone book)
 *   org.json         the organisation tree of the phone book
 *   configs/*.json   view configs by vduuid (read on each request)
 *   pages/*.json     home page data templates (IndexDataModel and the like)
 *   records/*.json   stored records by collection ({today+N} in a value: a date around the start)
 *   files/           files served for download (uploads are added in memory)
 */
package stubserver;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
    private static final Type LIST = new TypeToken<List<Map<String, Object>>>() {
    }.getType();
    private static final Type MAP = new TypeToken<Map<String, Object>>() {
    }.getType();

    final File dir;
    public final Map<String, Object> app;
    public final List<Map<String, Object>> users;
    public final List<Map<String, Object>> org;
    /** 集合名 -> 记录, 新记录在前 */
    public final Map<String, List<Map<String, Object>>> records = new LinkedHashMap<>();
    /** 上传与下载的文件: 相对路径 -> 内容 */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** 使用日志、错误日志、iBeacon 扫描等收到的记录 */
    public final List<Map<String, Object>> logs = new ArrayList<>();
    private int seq = 1000;

    Store(File dir) throws IOException {
        this.dir = dir;
        app = readMap(new File(dir, "app.json"));
        users = readList(new File(dir, "users.json"));
        org = readList(new File(dir, "org.json"));
        File[] recs = new File(dir, "records").listFiles();
        if (recs != null) {
            for (File f : recs) {
                if (f.getName().endsWith(".json")) {
                    List<Map<String, Object>> rows = readList(f);
                    for (Map<String, Object> row : rows) {
                        for (Map.Entry<String, Object> e : row.entrySet()) {
                            if (e.getValue() instanceof String) {
                                e.setValue(days((String) e.getValue()));
                            }
                        }
                    }
                    records.put(f.getName().substring(0, f.getName().length() - 5), rows);
                }
            }
        }
        File fdir = new File(dir, "files");
        if (fdir.isDirectory()) {
            addFiles(fdir, "");
        }
    }

    private static final java.util.regex.Pattern DAY = java.util.regex.Pattern.compile("\\{today([+-]\\d+)?\\}");

    /** 记录里的 {today}, {today+3}, {today-2} 是服务器启动那天前后的日期 (yyyy-MM-dd), 日程类数据因此总在眼前 */
    static String days(String text) {
        java.util.regex.Matcher m = DAY.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.add(java.util.Calendar.DAY_OF_MONTH, m.group(1) == null ? 0 : Integer.parseInt(m.group(1).replace("+", "")));
            m.appendReplacement(sb, new java.text.SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private void addFiles(File d, String prefix) throws IOException {
        File[] list = d.listFiles();
        if (list == null) {
            return;
        }
        for (File f : list) {
            if (f.isDirectory()) {
                addFiles(f, prefix + f.getName() + "/");
            } else {
                files.put(prefix + f.getName(), Files.readAllBytes(f.toPath()));
            }
        }
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** 一个数组, 或 {"about": 说明, "rows": 数组} */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> readList(File f) throws IOException {
        if (!f.isFile()) {
            return new ArrayList<>();
        }
        String text = read(f).trim();
        if (text.startsWith("{")) {
            Object rows = ((Map<String, Object>) Req.GSON.fromJson(text, MAP)).get("rows");
            text = rows == null ? "[]" : Req.GSON.toJson(rows);
        }
        List<Map<String, Object>> l = Req.GSON.fromJson(text, LIST);
        return l == null ? new ArrayList<Map<String, Object>>() : l;
    }

    static Map<String, Object> readMap(File f) throws IOException {
        if (!f.isFile()) {
            return new LinkedHashMap<>();
        }
        Map<String, Object> m = Req.GSON.fromJson(read(f), MAP);
        return m == null ? new LinkedHashMap<String, Object>() : m;
    }

    /** 视图配置原文; 文件名只允许字母数字与 _-, 没有时为 null */
    String config(String vduuid) throws IOException {
        if (!vduuid.matches("[A-Za-z0-9_\\-]+")) {
            return null;
        }
        File f = new File(new File(dir, "configs"), vduuid + ".json");
        return f.isFile() ? read(f) : null;
    }

    Map<String, Object> page(String name) throws IOException {
        if (!name.matches("[A-Za-z0-9_\\-]+")) {
            return null;
        }
        File f = new File(new File(dir, "pages"), name + ".json");
        return f.isFile() ? readMap(f) : null;
    }

    synchronized String newId(String prefix) {
        return prefix + "-" + (++seq);
    }

    public synchronized List<Map<String, Object>> coll(String name) {
        List<Map<String, Object>> l = records.get(name);
        if (l == null) {
            l = new ArrayList<>();
            records.put(name, l);
        }
        return l;
    }

    public synchronized Map<String, Object> find(String coll, String id) {
        for (Map<String, Object> r : coll(coll)) {
            if (id.equals(str(r.get("id")))) {
                return r;
            }
        }
        return null;
    }

    public Map<String, Object> userBy(String field, String value) {
        for (Map<String, Object> u : users) {
            if (!value.isEmpty() && value.equals(str(u.get(field)))) {
                return u;
            }
        }
        return null;
    }

    Map<String, Object> orgNode(String uuid) {
        for (Map<String, Object> o : org) {
            if (uuid.equals(str(o.get("uuid")))) {
                return o;
            }
        }
        return null;
    }

    /** app.json 里某个对象 */
    @SuppressWarnings("unchecked")
    Map<String, Object> appMap(String key) {
        Object o = app.get(key);
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    List<Object> appList(String key) {
        Object o = app.get(key);
        return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
    }

    static String str(Object o) {
        if (o == null) {
            return "";
        }
        if (o instanceof Double && ((Double) o) == Math.rint((Double) o)) {
            return String.valueOf(((Double) o).longValue());
        }
        return String.valueOf(o);
    }
}
