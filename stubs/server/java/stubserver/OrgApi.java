/*
 * Stand-in for the app's server (see StubServer): the phone book from data/org.json (the
 * organisation tree) and data/users.json (the people, each in the org node departmentId names).
 *   PHONEBOOK        /pt/public/service/findChildrenOrgMixedAccount.action: parentUuid ("" = the
 *                    top), page.start, page.limit, text (search below parentUuid): a JSON array
 *                    of nodes, organisations first (cmmNodeType "O"), then people ("U")
 *   PHONEBOOKDETAIL  /pt/public/service/getAccountRelevanceOrgPath.action: cractUuid: the person
 *                    with the path of the organisations above (relevanceOrgPath)
 *   /rsmas2/org/people  parentUuid, text, page, rows (50), array=1 (a bare array): the people of
 *                    a subtree as PhoneDataModel / FromListData
 */
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class OrgApi {

    static void register(final StubServer s) {
        s.addHandler("/pt/public/service/findChildrenOrgMixedAccount.action", new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                children(s, r);
            }
        });
        s.addHandler("/pt/public/service/getAccountRelevanceOrgPath.action", new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                Map<String, Object> u = s.store.userBy("uuid", r.p("cractUuid", "uuid"));
                if (u == null || "invited".equals(Store.str(u.get("status")))) {
                    r.json(StubServer.map("success", "false", "actionErrors", "人员不存在"));
                    return;
                }
                Map<String, Object> m = Req.reply(true, "");
                m.put("records", person(s, u));
                r.json(m);
            }
        });
        s.addHandler("/rsmas2/org/people", new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                List<Object> rows = new ArrayList<>();
                for (Map<String, Object> u : peopleUnder(s, r.p("parentUuid"))) {
                    if (hit(person(s, u), r.p("text", "searchWhere"))) {
                        rows.add(person(s, u));
                    }
                }
                int size = Math.max(1, r.intP("rows", 50));
                int from = Math.min((Math.max(1, r.intP("page", 1)) - 1) * size, rows.size());
                List<Object> page = new ArrayList<>(rows.subList(from, Math.min(from + size, rows.size())));
                if (!r.p("array").isEmpty()) {
                    r.json(page);
                    return;
                }
                Map<String, Object> m = Req.reply(true, "");
                m.put("recordcount", String.valueOf(rows.size()));
                m.put("data", page);
                r.json(m);
            }
        });
    }

    private static void children(StubServer s, Req r) throws IOException {
        String parent = r.p("parentUuid");
        if (!parent.isEmpty() && s.store.orgNode(parent) == null) {
            r.json(StubServer.map("actionErrors", "组织机构不存在: " + parent));
            return;
        }
        String text = r.p("text");
        List<Map<String, Object>> nodes = new ArrayList<>();
        if (text.isEmpty()) {
            for (Map<String, Object> o : s.store.org) {
                if (parent.equals(Store.str(o.get("parentUuid")))) {
                    nodes.add(org(s, o));
                }
            }
            for (Map<String, Object> u : s.store.users) {
                if (!parent.isEmpty() && parent.equals(Store.str(u.get("departmentId"))) && listed(u)) {
                    nodes.add(person(s, u));
                }
            }
        } else {
            for (Map<String, Object> o : s.store.org) {
                if (!o.equals(s.store.orgNode(parent)) && under(s, Store.str(o.get("uuid")), parent)
                        && Store.str(o.get("name")).contains(text)) {
                    nodes.add(org(s, o));
                }
            }
            for (Map<String, Object> u : peopleUnder(s, parent)) {
                Map<String, Object> p = person(s, u);
                if (hit(p, text)) {
                    nodes.add(p);
                }
            }
        }
        int start = Math.max(0, r.intP("page.start", 0));
        int limit = Math.max(1, r.intP("page.limit", 150));
        int from = Math.min(start, nodes.size());
        r.json(new ArrayList<>(nodes.subList(from, Math.min(from + limit, nodes.size()))));
    }

    private static boolean listed(Map<String, Object> u) {
        String st = Store.str(u.get("status"));
        return !"invited".equals(st) && !"disabled".equals(st) && !"org".equals(Store.str(u.get("kind")));
    }

    private static boolean hit(Map<String, Object> p, String text) {
        return text.isEmpty() || Store.str(p.get("cractName")).contains(text) || Store.str(p.get("cractMobile")).contains(text)
                || Store.str(p.get("cractCode")).contains(text) || Store.str(p.get("cractVirtualNum")).contains(text);
    }

    /** node 是否在 top 之下 (top 为空时都在) */
    private static boolean under(StubServer s, String node, String top) {
        if (top.isEmpty()) {
            return true;
        }
        for (int guard = 0; guard < 50 && !node.isEmpty(); guard++) {
            if (node.equals(top)) {
                return true;
            }
            Map<String, Object> o = s.store.orgNode(node);
            node = o == null ? "" : Store.str(o.get("parentUuid"));
        }
        return false;
    }

    static List<Map<String, Object>> peopleUnder(StubServer s, String top) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> u : s.store.users) {
            if (listed(u) && under(s, Store.str(u.get("departmentId")), top)) {
                l.add(u);
            }
        }
        return l;
    }

    /** 从顶层到这个组织的全称 */
    private static String path(StubServer s, String uuid) {
        List<String> names = new ArrayList<>();
        for (int guard = 0; guard < 50 && !uuid.isEmpty(); guard++) {
            Map<String, Object> o = s.store.orgNode(uuid);
            if (o == null) {
                break;
            }
            names.add(0, Store.str(o.get("name")));
            uuid = Store.str(o.get("parentUuid"));
        }
        StringBuilder sb = new StringBuilder();
        for (String n : names) {
            sb.append(sb.length() == 0 ? "" : "/").append(n);
        }
        return sb.toString();
    }

    private static Map<String, Object> org(StubServer s, Map<String, Object> o) {
        String uuid = Store.str(o.get("uuid"));
        int people = peopleUnder(s, uuid).size();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uuid", uuid);
        m.put("cmmNodeType", "O");
        m.put("itemType", "10000");
        m.put("crorgType", "O");
        m.put("crorgUuid", uuid);
        m.put("parentUuid", Store.str(o.get("parentUuid")));
        m.put("crorgShortName", Store.str(o.get("shortName")).isEmpty() ? Store.str(o.get("name")) : Store.str(o.get("shortName")));
        m.put("crorgFullName", path(s, uuid));
        m.put("crorgLevelCode", Store.str(o.get("levelCode")));
        m.put("text", Store.str(o.get("name")));
        m.put("count", String.valueOf(people));
        return m;
    }

    static Map<String, Object> person(StubServer s, Map<String, Object> u) {
        String dept = Store.str(u.get("departmentId"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uuid", Store.str(u.get("uuid")));
        m.put("cmmNodeType", "U");
        m.put("itemType", "U");
        m.put("crorgType", "U");
        m.put("isAct", "1");
        m.put("cractName", Store.str(u.get("name")));
        m.put("cractCode", Store.str(u.get("id")));
        m.put("cractMobile", Store.str(u.get("mobile")));
        m.put("cractEmail", Store.str(u.get("email")));
        m.put("cractPost", Store.str(u.get("post")));
        m.put("cractOfficeNum", Store.str(u.get("officeNum")));
        m.put("cractOfficeShort", Store.str(u.get("officeShort")));
        m.put("cractVirtualNum", Store.str(u.get("virtualNum")));
        m.put("cractSex", Store.str(u.get("sex")));
        m.put("cractdepartment", Store.str(u.get("departmentName")));
        m.put("cractCrorgUuid", dept);
        m.put("crorgFullName", path(s, dept));
        m.put("cractFullName", Store.str(u.get("name")));
        m.put("relevanceOrgPath", path(s, dept));
        m.put("text", Store.str(u.get("name")));
        return m;
    }
}
