/*
 * Stand-in for the app's server (see StubServer): views. INDEX (/rsmas2/vd/vdroot: the root view
 * id of an app), INDEXCONFIG (/rsmas2/vd/vdcode: the view config of a vduuid from
 * data/configs) and the page data of the home screens (/rsmas2/app/page: data/pages templates
 * filled from the session's user and the stored records).
 *
 * Page templates are JSON; while they are filled:
 *   "$user.<field>"                the signed-in user's field ("" without a session)
 *   "{user.<field>}" in a text      the same inside a longer text (an action's arguments)
 *   "$count:<coll>" "$unread:<coll>"  how many records / unread records a collection holds
 *   "$year" "$today" "$now"        the year, the date, the date and time
 *   {"$rows": coll, "limit": "5", "where": {field: value}, "map": {key: "text {field}"}}
 *                                  the collection's records (newest first), each mapped through
 *                                  "map" when given ({field} is the record's field)
 *   {"$pick": "$user.role", "options": {value: ..., "default": ...}}
 *                                  the option the filled text names (per user menus)
 * "{server}" anywhere in a reply is this server's address as the client reached it.
 */
package stubserver;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ViewApi {
    private static final Pattern FIELD = Pattern.compile("\\{([A-Za-z0-9_]+)\\}");

    static void register(final StubServer s) {
        s.addHandler("/rsmas2/vd/vdroot", new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                String root = Store.str(s.store.appMap("roots").get(r.p("appid")));
                if (root.isEmpty()) {
                    r.json(Req.reply(false, "应用不存在: " + r.p("appid")));
                    return;
                }
                r.json(StubServer.map("RSUIViewVD_ID", root));
            }
        });
        s.addHandler("/rsmas2/vd/vdcode", new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                String config = s.store.config(r.p("vduuid"));
                if (config == null) {
                    r.json(Req.reply(false, "视图不存在: " + r.p("vduuid")));
                    return;
                }
                r.json(config);
            }
        });
        s.addHandler("/rsmas2/app/page", new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                Map<String, Object> page = s.store.page(r.p("name"));
                if (page == null) {
                    r.json(Req.reply(false, "页面不存在: " + r.p("name")));
                    return;
                }
                r.json(fill(page, s, r.user()));
            }
        });
    }

    @SuppressWarnings("unchecked")
    static Object fill(Object t, StubServer s, Map<String, Object> user) {
        if (t instanceof String) {
            return fillText((String) t, s, user);
        }
        if (t instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<Object>) t) {
                out.add(fill(o, s, user));
            }
            return out;
        }
        if (t instanceof Map) {
            Map<String, Object> m = (Map<String, Object>) t;
            if (m.containsKey("$rows")) {
                return rows(m, s, user);
            }
            if (m.containsKey("$pick")) {
                Map<String, Object> options = (Map<String, Object>) m.get("options");
                Object chosen = options.get(fillText(Store.str(m.get("$pick")), s, user));
                return fill(chosen != null ? chosen : options.get("default"), s, user);
            }
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : m.entrySet()) {
                out.put(e.getKey(), fill(e.getValue(), s, user));
            }
            return out;
        }
        return t;
    }

    static String fillText(String t, StubServer s, Map<String, Object> user) {
        if (t.startsWith("$user.")) {
            return user == null ? "" : Store.str(user.get(t.substring(6)));
        }
        if (t.startsWith("$count:") || t.startsWith("$unread:")) {
            boolean unread = t.startsWith("$unread:");
            int n = 0;
            synchronized (s.store) {
                for (Map<String, Object> row : s.store.coll(t.substring(t.indexOf(':') + 1))) {
                    if (!unread || !"1".equals(Store.str(row.get("isRead")))) {
                        n++;
                    }
                }
            }
            return String.valueOf(n);
        }
        if ("$year".equals(t)) {
            return new SimpleDateFormat("yyyy").format(new Date());
        }
        if ("$today".equals(t)) {
            return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        }
        if ("$now".equals(t)) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        }
        if (user != null && t.contains("{user.")) {
            for (Map.Entry<String, Object> e : user.entrySet()) {
                t = t.replace("{user." + e.getKey() + "}", Store.str(e.getValue()));
            }
        }
        return t;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> rows(Map<String, Object> spec, StubServer s, Map<String, Object> user) {
        String coll = Store.str(spec.get("$rows"));
        int limit = spec.containsKey("limit") ? Integer.parseInt(Store.str(spec.get("limit"))) : Integer.MAX_VALUE;
        Map<String, Object> where = spec.get("where") instanceof Map ? (Map<String, Object>) spec.get("where") : null;
        Map<String, Object> map = spec.get("map") instanceof Map ? (Map<String, Object>) spec.get("map") : null;
        List<Object> out = new ArrayList<>();
        synchronized (s.store) {
            for (Map<String, Object> row : s.store.coll(coll)) {
                if (out.size() >= limit) {
                    break;
                }
                if (where != null && !matches(row, where, s, user)) {
                    continue;
                }
                if (map == null) {
                    out.add(DataApi.decorate(s, coll, row, true, user));
                    continue;
                }
                Map<String, Object> m = new LinkedHashMap<>();
                for (Map.Entry<String, Object> e : map.entrySet()) {
                    m.put(e.getKey(), fillText(withFields(Store.str(e.getValue()), row), s, user));
                }
                out.add(m);
            }
        }
        return out;
    }

    private static boolean matches(Map<String, Object> row, Map<String, Object> where, StubServer s, Map<String, Object> user) {
        for (Map.Entry<String, Object> e : where.entrySet()) {
            if (!fillText(Store.str(e.getValue()), s, user).equals(Store.str(row.get(e.getKey())))) {
                return false;
            }
        }
        return true;
    }

    /** 文字里的 {field} 换成记录的字段 (记录没有的留着) */
    static String withFields(String text, Map<String, Object> row) {
        Matcher m = FIELD.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String v = row.containsKey(m.group(1)) ? Store.str(row.get(m.group(1))) : m.group(0);
            m.appendReplacement(sb, Matcher.quoteReplacement(v));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
