/*
 * Stand-in for the app's server (see StubServer): the stored records behind the view configs'
 * data addresses (ds_Main.url, search.url, the actionServer URLs).
 *   /rsmas2/ds/list     coll, page (from 1), rows (page size, 20), searchWhere | text | keyword
 *                       (words looked for in the record's fields, or only in searchFields=a,b),
 *                       searchType (a value of the field that searchTypeField names, "type"),
 *                       f.<field>=value (equal), as=<key> (the rows' key in the reply, "data"),
 *                       click=<action> (each row's onClick, {field} filled from the row),
 *                       withItems=1 (each row's swipe buttons, the collection's "rowItems"),
 *                       countBy=<field> (records: how many rows have each value, and total),
 *                       order=asc (oldest first), lng=&lat= (distance to each row, nearest
 *                       first), groupBy=<field> (groups of rows, see groups)
 *   /rsmas2/ds/calendar coll, date (yyyy-MM-dd, today), dateField ("date"), groupBy, groupAs,
 *                       groupTitle: the rows of that day (grouped), monthActivities of the month
 *   /rsmas2/web/list    coll, title, fields=a,b, f.<field>, date (a prefix of dateField):
 *                       the rows as an HTML page (the web views of the configs)
 *   /rsmas2/ds/get      coll, id (or recId): the record as InfoValueModel (records and data;
 *                       dataField=<field>: data is that list of the record, as a post's comments)
 *   /rsmas2/ds/new      coll, fields=a,b: an empty record with the collection's defaults
 *   /rsmas2/ds/save     coll, [id], field=value...: checks the collection's required fields,
 *                       adds or updates the record
 *   /rsmas2/ds/delete   coll, id (or ids a,b): removes records
 *   /rsmas2/ds/read     coll, id (or a,b): turns the read mark (isRead) over, or sets it to value
 *   /rsmas2/ds/like     coll, id: the user's like on or off, likes counted
 *   /rsmas2/ds/comment  coll, id, content: adds a comment to the record
 *   /rsmas2/sign/in     placeId, lng, lat: a sign-in at a point of records/signpoint, when within
 *                       its radius (500 m)
 * The rules per collection are in app.json "collections": {coll: {"required": {field: label},
 * "defaults": {field: value}, "computed": {field: "text {field}" or {"mine": .., "others": ..}},
 * "attachments": {from: to}, "replace": {field: {from: to}}, "workflow": {...}, "rowItems": [...]}};
 * defaults are filled as page templates are (ViewApi); computed fields are added to each record a
 * reply carries, not stored.
 */
package stubserver;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers handlers on the given StubServer for the list, get, new, save, delete, read, calendar,
 * web list, sign-in, like and comment paths; each reads its parameters through Req and works on
 * the collections of s.store, and every write happens inside a synchronized (s.store) block. Rows
 * leave through decorate, which copies a row, adds the collection's computed fields and the
 * caller's isLike, and in flat mode drops list and map values. Per-collection rules come from
 * rule, which gives null when the collection or key is absent, so a rule is used only when it has
 * the Map or List shape each caller checks for. Save checks the required fields before it creates
 * any row; it then merges the values and applies attachments and workflow in that order, so
 * workflow reads the state field as just saved. List filters the rows, then may reverse them, sort
 * them by distance and group them before paging, so with groupBy the recordcount counts groups
 * rather than rows.
 */
public class DataApi {
    /** 不作为字段保存的参数 */
    private static final List<String> RESERVED = Arrays.asList("coll", "id", "recId", "ids", "page", "rows", "deviceType", "cookie", "as");

    static void register(final StubServer s) {
        s.addHandler("/rsmas2/ds/list", new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                list(s, r);
            }
        });
        s.addHandler("/rsmas2/ds/get", new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                Map<String, Object> row = s.store.find(r.p("coll"), id(r));
                if (row == null) {
                    r.json(Req.reply(false, "记录不存在"));
                    return;
                }
                Map<String, Object> m = record(decorate(s, r, row, false));
                // dataField=字段: data 是记录里的那个列表 (如帖子的评论)
                Object sub = row.get(r.p("dataField"));
                if (sub instanceof List) {
                    m.put("data", sub);
                }
                r.json(m);
            }
        });
        s.addHandler("/rsmas2/ds/new", new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", "");
                Object defaults = rule(s, r.p("coll"), "defaults");
                if (defaults instanceof Map) {
                    row.putAll(castMap(ViewApi.fill(defaults, s, r.user())));
                }
                for (String f : r.p("fields").split(",")) {
                    if (!f.isEmpty() && !row.containsKey(f)) {
                        row.put(f, "");
                    }
                }
                r.json(record(row));
            }
        });
        s.addHandler("/rsmas2/ds/save", new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                save(s, r);
            }
        });
        s.addHandler("/rsmas2/ds/delete", new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                int n = 0;
                synchronized (s.store) {
                    List<String> ids = Arrays.asList((id(r).isEmpty() ? r.p("ids") : id(r)).split("[,@]"));
                    for (Iterator<Map<String, Object>> it = s.store.coll(r.p("coll")).iterator(); it.hasNext(); ) {
                        if (ids.contains(Store.str(it.next().get("id")))) {
                            it.remove();
                            n++;
                        }
                    }
                }
                r.json(n > 0 ? Req.reply(true, "删除成功") : Req.reply(false, "记录不存在"));
            }
        });
        s.addHandler("/rsmas2/ds/read", new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                synchronized (s.store) {
                    String read = "";
                    int n = 0;
                    for (String id : id(r).split("[,@]")) {
                        Map<String, Object> row = s.store.find(r.p("coll"), id);
                        if (row == null) {
                            continue;
                        }
                        // 给了 value 时设成它 (批量标记), 否则把已读/未读翻过来
                        read = !r.p("value").isEmpty() ? r.p("value") : "1".equals(Store.str(row.get("isRead"))) ? "0" : "1";
                        row.put("isRead", read);
                        n++;
                    }
                    if (n == 0) {
                        r.json(Req.reply(false, "记录不存在"));
                        return;
                    }
                    Map<String, Object> m = Req.reply(true, "1".equals(read) ? "已标记为已读" : "已标记为未读");
                    m.put("isRead", read);
                    m.put("count", String.valueOf(n));
                    r.json(m);
                }
            }
        });
        s.addHandler("/rsmas2/ds/calendar", new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                calendar(s, r);
            }
        });
        s.addHandler("/rsmas2/web/list", new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                webList(s, r);
            }
        });
        s.addHandler("/rsmas2/sign/in", new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                signIn(s, r);
            }
        });
        s.addHandler("/rsmas2/ds/like", new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                like(s, r);
            }
        });
        s.addHandler("/rsmas2/ds/comment", new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                comment(s, r);
            }
        });
    }

    /**
     * 给客户端的记录副本: 集合规则 "computed" 的字段 ({field} 换成记录的值), 有 likedBy 时当前
     * 用户的 isLike; flat 时去掉列表与对象字段 (列表应答的行是 Map<String, String>)
     */
    static Map<String, Object> decorate(StubServer s, Req r, Map<String, Object> row, boolean flat) {
        return decorate(s, r.p("coll"), row, flat, r.user());
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> decorate(StubServer s, String coll, Map<String, Object> row, boolean flat, Map<String, Object> user) {
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : row.entrySet()) {
            if (!flat || !(e.getValue() instanceof List || e.getValue() instanceof Map)) {
                copy.put(e.getKey(), e.getValue());
            }
        }
        Object computed = rule(s, coll, "computed");
        if (computed instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) computed).entrySet()) {
                Object v = e.getValue();
                if (v instanceof Map) {
                    // {"mine": 自己发的, "others": 别人发的}
                    boolean mine = user != null && Store.str(user.get("uuid")).equals(Store.str(row.get("creator")));
                    v = ((Map<String, Object>) v).get(mine ? "mine" : "others");
                }
                copy.put(e.getKey(), ViewApi.withFields(Store.str(v), row));
            }
        }
        if (row.get("likedBy") instanceof List) {
            copy.put("isLike", user != null && ((List<Object>) row.get("likedBy")).contains(Store.str(user.get("uuid"))) ? "1" : "0");
        }
        return copy;
    }

    /**
     * 记录 id: 从首页条目打开的页面带着 recId (地址里的 [this.recId] 换成了值), 列表行打开的页面
     * 只有 id (this.itemId); recId 没有换成值时 (仍是 "[this.recId]") 用 id
     */
    static String id(Req r) {
        String rec = r.p("recId");
        return rec.isEmpty() || rec.contains("[") ? r.p("id") : rec;
    }

    static Map<String, Object> record(Map<String, Object> row) {
        Map<String, Object> m = Req.reply(true, "");
        m.put("records", row);
        List<Object> data = new ArrayList<>();
        data.add(row);
        m.put("data", data);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object o) {
        return (Map<String, Object>) o;
    }

    private static Object rule(StubServer s, String coll, String key) {
        Object c = s.store.appMap("collections").get(coll);
        return c instanceof Map ? ((Map<?, ?>) c).get(key) : null;
    }

    private static void list(StubServer s, Req r) throws IOException {
        int page = Math.max(1, r.intP("page", 1));
        int size = Math.max(1, r.intP("rows", 20));
        String words = r.p("searchWhere", "text", "keyword");
        List<String> fields = r.p("searchFields").isEmpty() ? null : Arrays.asList(r.p("searchFields").split(","));
        String type = r.p("searchType");
        String typeField = r.p("searchTypeField").isEmpty() ? "type" : r.p("searchTypeField");
        String click = r.p("click");
        List<Map<String, Object>> hits = new ArrayList<>();
        synchronized (s.store) {
            for (Map<String, Object> row : s.store.coll(r.p("coll"))) {
                if (!type.isEmpty() && !type.equals(Store.str(row.get(typeField)))) {
                    continue;
                }
                if (!filters(r, row) || !found(row, words, fields)) {
                    continue;
                }
                Map<String, Object> copy = decorate(s, r, row, true);
                if (!click.isEmpty() && !copy.containsKey("onClick")) {
                    copy.put("onClick", ViewApi.withFields(click, row));
                }
                hits.add(copy);
            }
        }
        if ("asc".equals(r.p("order"))) {
            java.util.Collections.reverse(hits);
        }
        nearest(r, hits);
        if (!r.p("groupBy").isEmpty()) {
            hits = groups(r, hits);
        }
        int from = Math.min((page - 1) * size, hits.size());
        List<Map<String, Object>> rows = new ArrayList<>(hits.subList(from, Math.min(from + size, hits.size())));
        Object items = rule(s, r.p("coll"), "rowItems");
        if (!r.p("withItems").isEmpty() && items instanceof List) {
            for (Map<String, Object> row : rows) {
                row.put("items", items);
            }
        }
        Map<String, Object> m = Req.reply(true, "");
        m.put("recordcount", String.valueOf(hits.size()));
        m.put("page", String.valueOf(page));
        // countBy=字段: records 里给出各个值的条数 (页签上的数字)
        if (!r.p("countBy").isEmpty()) {
            Map<String, Object> counts = new LinkedHashMap<>();
            counts.put("total", String.valueOf(hits.size()));
            for (Map<String, Object> row : hits) {
                String v = Store.str(row.get(r.p("countBy")));
                counts.put(v, String.valueOf(Integer.parseInt(Store.str(counts.containsKey(v) ? counts.get(v) : "0")) + 1));
            }
            m.put("records", counts);
        }
        m.put(r.p("as").isEmpty() ? "data" : r.p("as"), rows);
        if (hits.isEmpty()) {
            m.put("tips", words.isEmpty() ? "暂无数据" : "没有找到与\"" + words + "\"相关的内容");
        }
        r.json(m);
    }

    /** 给了 lng, lat 时: 有坐标的行加上到那里的距离 distance (米), 按距离排 */
    private static void nearest(Req r, List<Map<String, Object>> rows) {
        final double lng;
        final double lat;
        try {
            lng = Double.parseDouble(r.p("lng"));
            lat = Double.parseDouble(r.p("lat"));
        } catch (NumberFormatException e) {
            return;
        }
        for (Map<String, Object> row : rows) {
            try {
                double d = meters(lng, lat, Double.parseDouble(Store.str(row.get("lng"))), Double.parseDouble(Store.str(row.get("lat"))));
                row.put("distance", String.valueOf(Math.round(d)));
            } catch (NumberFormatException ignored) {
                // 没有坐标的行不算距离
            }
        }
        java.util.Collections.sort(rows, new java.util.Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Double.compare(dist(a), dist(b));
            }
        });
    }

    private static double dist(Map<String, Object> row) {
        return row.containsKey("distance") ? Double.parseDouble(Store.str(row.get("distance"))) : Double.MAX_VALUE;
    }

    /** 两个经纬度之间的距离 (米) */
    public static double meters(double lng1, double lat1, double lng2, double lat2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    /** groupBy=字段: 每组 {字段: 值, groupTitle (title): 值, rightTitle: 更多, groupAs (items): 前 groupLimit 行} */
    private static List<Map<String, Object>> groups(Req r, List<Map<String, Object>> rows) {
        String by = r.p("groupBy");
        int limit = r.intP("groupLimit", 4);
        Map<String, List<Object>> g = new LinkedHashMap<>();
        for (Map<String, Object> row : rows) {
            String v = Store.str(row.get(by));
            if (!g.containsKey(v)) {
                g.put(v, new ArrayList<Object>());
            }
            if (g.get(v).size() < limit) {
                g.get(v).add(row);
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, List<Object>> e : g.entrySet()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put(by, e.getKey());
            m.put(r.p("groupTitle").isEmpty() ? "title" : r.p("groupTitle"), e.getKey());
            m.put("rightTitle", "更多");
            m.put(r.p("groupAs").isEmpty() ? "items" : r.p("groupAs"), e.getValue());
            out.add(m);
        }
        return out;
    }

    private static boolean filters(Req r, Map<String, Object> row) {
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (e.getKey().startsWith("f.")) {
                String want = r.p(e.getKey());
                if (!want.isEmpty() && !want.equals(Store.str(row.get(e.getKey().substring(2))))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** 每个词都出现在某个字段里 */
    private static boolean found(Map<String, Object> row, String words, List<String> fields) {
        for (String w : words.split("\\s+")) {
            if (w.isEmpty()) {
                continue;
            }
            boolean hit = false;
            for (Map.Entry<String, Object> e : row.entrySet()) {
                if ((fields == null || fields.contains(e.getKey())) && e.getValue() instanceof String
                        && ((String) e.getValue()).toLowerCase().contains(w.toLowerCase())) {
                    hit = true;
                    break;
                }
            }
            if (!hit) {
                return false;
            }
        }
        return true;
    }

    private static void save(StubServer s, Req r) throws IOException {
        String coll = r.p("coll");
        if (coll.isEmpty()) {
            r.json(Req.reply(false, "缺少参数 coll"));
            return;
        }
        Map<String, Object> values = new LinkedHashMap<>();
        for (String k : r.params.keySet()) {
            if (!RESERVED.contains(k) && !k.startsWith("f.")) {
                values.put(k, r.p(k));
            }
        }
        Object required = rule(s, coll, "required");
        String id = id(r);
        Map<String, Object> user = r.user();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        synchronized (s.store) {
            Map<String, Object> row = id.isEmpty() ? null : s.store.find(coll, id);
            if (required instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) required).entrySet()) {
                    String k = String.valueOf(e.getKey());
                    String v = values.containsKey(k) ? Store.str(values.get(k))
                            : row == null ? "" : Store.str(row.get(k));
                    if (v.isEmpty()) {
                        r.json(Req.reply(false, e.getValue() + "不能为空"));
                        return;
                    }
                }
            }
            boolean added = row == null;
            if (added) {
                row = new LinkedHashMap<>();
                row.put("id", id.isEmpty() ? s.store.newId(coll) : id);
                Object defaults = rule(s, coll, "defaults");
                if (defaults instanceof Map) {
                    row.putAll(castMap(ViewApi.fill(defaults, s, user)));
                }
                row.put("createTime", now);
                if (user != null) {
                    row.put("creator", Store.str(user.get("uuid")));
                    row.put("creatorName", Store.str(user.get("name")));
                }
                s.store.coll(coll).add(0, row);
            }
            Object replace = rule(s, coll, "replace");
            if (replace instanceof Map) {
                // 规则 "replace": {字段: {原文: 换成}}, 如多选框提交的 a@b 存成表单显示时读的 a,b
                for (Map.Entry<?, ?> e : ((Map<?, ?>) replace).entrySet()) {
                    String k = String.valueOf(e.getKey());
                    if (values.containsKey(k) && e.getValue() instanceof Map) {
                        String v = Store.str(values.get(k));
                        for (Map.Entry<?, ?> x : ((Map<?, ?>) e.getValue()).entrySet()) {
                            v = v.replace(String.valueOf(x.getKey()), String.valueOf(x.getValue()));
                        }
                        values.put(k, v);
                    }
                }
            }
            row.putAll(values);
            attachments(s, coll, row);
            workflow(s, coll, row, values, user, now);
            row.put("updateTime", now);
            Map<String, Object> m = Req.reply(true, added ? "提交成功" : "保存成功");
            m.put("id", row.get("id"));
            r.json(m);
        }
    }

    private static void calendar(StubServer s, Req r) throws IOException {
        String date = r.p("date").length() >= 10 ? r.p("date").substring(0, 10) : new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String field = r.p("dateField").isEmpty() ? "date" : r.p("dateField");
        String group = r.p("groupBy");
        Map<String, List<Object>> groups = new LinkedHashMap<>();
        List<Object> rows = new ArrayList<>();
        Map<String, Integer> days = new LinkedHashMap<>();
        synchronized (s.store) {
            for (Map<String, Object> row : s.store.coll(r.p("coll"))) {
                String d = Store.str(row.get(field));
                if (!filters(r, row) || d.length() < 10) {
                    continue;
                }
                if (d.startsWith(date.substring(0, 7))) {
                    String day = d.substring(0, 10);
                    days.put(day, days.containsKey(day) ? days.get(day) + 1 : 1);
                }
                if (!d.startsWith(date)) {
                    continue;
                }
                Map<String, Object> copy = new LinkedHashMap<>(row);
                if (group.isEmpty()) {
                    rows.add(copy);
                } else {
                    String g = Store.str(row.get(group));
                    if (!groups.containsKey(g)) {
                        groups.put(g, new ArrayList<Object>());
                    }
                    groups.get(g).add(copy);
                }
            }
        }
        for (Map.Entry<String, List<Object>> e : groups.entrySet()) {
            Map<String, Object> g = new LinkedHashMap<>();
            g.put(r.p("groupTitle").isEmpty() ? group : r.p("groupTitle"), e.getKey());
            g.put(r.p("groupAs").isEmpty() ? "items" : r.p("groupAs"), e.getValue());
            rows.add(g);
        }
        List<Object> month = new ArrayList<>();
        for (Map.Entry<String, Integer> e : days.entrySet()) {
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("date", e.getKey());
            a.put("activity", e.getValue() + "项");
            month.add(a);
        }
        Map<String, Object> m = Req.reply(true, "");
        m.put("data", rows);
        m.put("monthActivities", month);
        m.put("description", date + " 共" + (group.isEmpty() ? rows.size() : count(groups)) + "项安排");
        r.json(m);
    }

    private static int count(Map<String, List<Object>> groups) {
        int n = 0;
        for (List<Object> l : groups.values()) {
            n += l.size();
        }
        return n;
    }

    private static void webList(StubServer s, Req r) throws IOException {
        String[] fields = (r.p("fields").isEmpty() ? "title" : r.p("fields")).split(",");
        String field = r.p("dateField").isEmpty() ? "date" : r.p("dateField");
        String date = r.p("date").startsWith("this.") ? "" : r.p("date");
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(esc(r.p("title")))
                .append("</title></head><body><h3>").append(esc(r.p("title"))).append(date.isEmpty() ? "" : " (" + esc(date) + ")").append("</h3><table border=\"1\">");
        int n = 0;
        synchronized (s.store) {
            for (Map<String, Object> row : s.store.coll(r.p("coll"))) {
                if (!filters(r, row) || !Store.str(row.get(field)).startsWith(date)) {
                    continue;
                }
                sb.append("<tr>");
                for (String f : fields) {
                    sb.append("<td>").append(esc(Store.str(row.get(f)))).append("</td>");
                }
                sb.append("</tr>");
                n++;
            }
        }
        sb.append("</table><p>共").append(n).append("条</p></body></html>");
        r.send(200, "text/html;charset=UTF-8", sb.toString().replace("{server}", r.base()).getBytes("UTF-8"));
    }

    private static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * 规则 "workflow": {"field": 状态字段, "opinion": 意见字段, "states": {状态: 流程图的 state 码}}:
     * 提交带着状态时, 记录的 workflowchart (表单的流程图) 添上一步
     */
    @SuppressWarnings("unchecked")
    private static void workflow(StubServer s, String coll, Map<String, Object> row, Map<String, Object> values,
                                 Map<String, Object> user, String now) {
        Object rule = rule(s, coll, "workflow");
        if (!(rule instanceof Map)) {
            return;
        }
        Map<String, Object> w = (Map<String, Object>) rule;
        String state = Store.str(row.get(Store.str(w.get("field"))));
        if (state.isEmpty()) {
            return;
        }
        List<Object> steps = row.get("workflowchart") instanceof List ? (List<Object>) row.get("workflowchart") : new ArrayList<Object>();
        Object code = w.get("states") instanceof Map ? ((Map<String, Object>) w.get("states")).get(state) : null;
        Map<String, Object> step = new LinkedHashMap<>();
        step.put("state", code == null ? "1" : Store.str(code));
        step.put("activityProcessorName", (user == null ? "" : Store.str(user.get("name")) + " ") + state);
        step.put("activityDateTime", now);
        step.put("activityOpinion", Store.str(values.get(Store.str(w.get("opinion")))));
        steps.add(step);
        row.put("workflowchart", steps);
    }

    /**
     * 上传后提交的路径 ("时间/文件名", 多个以 @@@ 隔开) 换成表单附件控件读的列表文字
     * "[{fileName=a.pdf, fileUrl=..., fileSize=2KB, downloadType=}]"; 规则 "attachments": {源字段: 目标字段}
     */
    private static void attachments(StubServer s, String coll, Map<String, Object> row) {
        Object rule = rule(s, coll, "attachments");
        if (!(rule instanceof Map)) {
            return;
        }
        for (Map.Entry<?, ?> e : ((Map<?, ?>) rule).entrySet()) {
            String paths = Store.str(row.get(String.valueOf(e.getKey())));
            if (paths.isEmpty()) {
                continue;
            }
            StringBuilder sb = new StringBuilder("[");
            for (String p : paths.split("@@@")) {
                byte[] data = s.store.files.get("upload/" + p);
                if (data == null) {
                    continue;
                }
                String name = p.substring(p.lastIndexOf('/') + 1);
                String lower = name.toLowerCase();
                String type = lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "1"
                        : lower.endsWith(".pdf") ? "" : "0";
                sb.append(sb.length() > 1 ? ", " : "").append("{fileName=").append(name)
                        .append(", fileUrl={server}/files/upload/").append(p)
                        .append(", fileSize=").append(Math.max(1, data.length / 1024)).append("KB")
                        .append(", downloadType=").append(type).append("}");
            }
            row.put(String.valueOf(e.getValue()), sb.append("]").toString());
        }
    }

    /** 签到: placeId 的签到点, lng, lat 在它的 radius (米) 以内才算 */
    private static void signIn(StubServer s, Req r) throws IOException {
        Map<String, Object> user = r.user();
        Map<String, Object> place = s.store.find(r.p("coll").isEmpty() ? "signpoint" : r.p("coll"), r.p("placeId"));
        if (user == null || place == null) {
            r.json(Req.reply(false, user == null ? "请先登录" : "签到点不存在"));
            return;
        }
        double d;
        try {
            d = meters(Double.parseDouble(r.p("lng")), Double.parseDouble(r.p("lat")),
                    Double.parseDouble(Store.str(place.get("lng"))), Double.parseDouble(Store.str(place.get("lat"))));
        } catch (NumberFormatException e) {
            r.json(Req.reply(false, "没有取得当前位置"));
            return;
        }
        double radius = place.containsKey("radius") ? Double.parseDouble(Store.str(place.get("radius"))) : 500;
        if (d > radius) {
            r.json(Req.reply(false, "不在签到范围内, 距" + place.get("title") + Math.round(d) + "米"));
            return;
        }
        Map<String, Object> row = new LinkedHashMap<>();
        synchronized (s.store) {
            row.put("id", s.store.newId("signin"));
            row.put("placeId", Store.str(place.get("id")));
            row.put("place", Store.str(place.get("title")));
            row.put("creator", Store.str(user.get("uuid")));
            row.put("creatorName", Store.str(user.get("name")));
            row.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            row.put("distance", String.valueOf(Math.round(d)));
            s.store.coll("signin").add(0, row);
        }
        r.json(Req.reply(true, "签到成功, 距" + place.get("title") + Math.round(d) + "米"));
    }

    @SuppressWarnings("unchecked")
    private static void like(StubServer s, Req r) throws IOException {
        Map<String, Object> user = r.user();
        String who = user == null ? r.p("userId") : Store.str(user.get("uuid"));
        if (who.isEmpty()) {
            r.json(Req.reply(false, "请先登录"));
            return;
        }
        synchronized (s.store) {
            Map<String, Object> row = s.store.find(r.p("coll"), id(r));
            if (row == null) {
                r.json(Req.reply(false, "记录不存在"));
                return;
            }
            List<Object> by = row.get("likedBy") instanceof List ? (List<Object>) row.get("likedBy") : new ArrayList<Object>();
            boolean on = !by.remove(who);
            if (on) {
                by.add(who);
            }
            row.put("likedBy", by);
            row.put("likes", String.valueOf(by.size()));
            row.put("isLike", on ? "1" : "0");
            Map<String, Object> m = Req.reply(true, on ? "已点赞" : "已取消点赞");
            m.put("likesNum", String.valueOf(by.size()));
            r.json(m);
        }
    }

    @SuppressWarnings("unchecked")
    private static void comment(StubServer s, Req r) throws IOException {
        String content = r.p("content");
        if (content.isEmpty()) {
            r.json(Req.reply(false, "评论内容不能为空"));
            return;
        }
        Map<String, Object> user = r.user();
        synchronized (s.store) {
            Map<String, Object> row = s.store.find(r.p("coll"), id(r));
            if (row == null) {
                r.json(Req.reply(false, "记录不存在"));
                return;
            }
            List<Object> list = row.get("comments") instanceof List ? (List<Object>) row.get("comments") : new ArrayList<Object>();
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("id", s.store.newId("c"));
            c.put("name", user == null ? "匿名" : Store.str(user.get("name")));
            c.put("content", content);
            c.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            list.add(c);
            row.put("comments", list);
            row.put("comment", String.valueOf(list.size()));
            r.json(Req.reply(true, "评论成功"));
        }
    }
}
