/*
 * Stand-in for the app's server (see StubServer): accounts. Sign-in (LOGIN as LoginActivity,
 * LoginActivity2/3, IndexActivity and WelcomActivity send it; the authenticated codes they
 * handle), sign-out, the SMS code, register / set password / forgotten password (REGISTER),
 * password change (the editPwd action's address), own phone numbers (EditInfoUrl), the service
 * hours check (TIME_CONFIRM_URL), the sign-in notice SMS (loginSuccessSmsUrl), the signed-in
 * user's own page (/rsmas2/mdm/userInfo), a sign-in web page (LOGIN_WEBVIEW_URL).
 */
package stubserver;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AccountApi {
    private static final String[] HIDDEN = {"password", "status", "smsCheck", "idCard", "apps"};

    static void register(final StubServer s) {
        s.addHandler("/rsmas2/mdm/login", new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                synchronized (s.store) {
                    login(s, r);
                }
            }
        });
        s.addHandler("/rsmas2/mdm/loginout", new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                String uuid = r.p("user");
                Map<String, Object> u = r.user();
                if (uuid.isEmpty() && u != null) {
                    uuid = Store.str(u.get("uuid"));
                }
                int n = uuid.isEmpty() ? 0 : s.endSessions(uuid);
                s.endSession(r.cookie("JSESSIONID"));
                r.json(Req.reply(true, n > 0 ? "已注销" : "没有登录的会话"));
            }
        });
        s.addHandler("/public/app/sendVFCode.action", new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                List<Map<String, Object>> found = findUsers(s, r.p("userName"));
                if (found.size() != 1 || Store.str(found.get(0).get("mobile")).isEmpty()) {
                    r.json(Req.reply(false, found.isEmpty() ? "用户不存在" : "用户不唯一"));
                    return;
                }
                s.sendCode("login", Store.str(found.get(0).get("mobile")));
                r.json(Req.reply(true, "验证码已发送"));
            }
        });
        s.addHandler("/rsmas2/mdm/register", new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                synchronized (s.store) {
                    if (r.params.containsKey("username")) {
                        forgotPassword(s, r);
                    } else {
                        registerUser(s, r);
                    }
                }
            }
        });
        s.addHandler("/rsmas2/mdm/changePassword", new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                synchronized (s.store) {
                    changePassword(s, r);
                }
            }
        });
        s.addHandler("/rsmas2/mdm/editInfo", new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                synchronized (s.store) {
                    editInfo(s, r);
                }
            }
        });
        s.addHandler("/rsmas2/mdm/timeConfirm", new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                String hours = Store.str(s.store.app.get("serviceHours"));
                String now = new SimpleDateFormat("HH:mm").format(new Date());
                String[] span = hours.split("-");
                boolean ok = span.length != 2 || (now.compareTo(span[0].trim()) >= 0 && now.compareTo(span[1].trim()) < 0);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("result", String.valueOf(ok));
                m.put("msg", ok ? "" : "当前不在服务时间(" + hours + ")内, 请稍后登录");
                r.json(m);
            }
        });
        s.addHandler("/rsmas2/mdm/loginSms", new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                Map<String, Object> u = s.store.userBy("uuid", r.p("strMap.cractUuid"));
                if (u == null || Store.str(u.get("mobile")).isEmpty()) {
                    r.json(Req.reply(false, "用户不存在"));
                    return;
                }
                s.sms(Store.str(u.get("mobile")), "您的账号" + r.p("strMap.cractName") + "于"
                        + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()) + "在" + r.p("strMap.sourceType") + "端登录");
                r.json(Req.reply(true, "已发送"));
            }
        });
        s.addHandler("/rsmas2/mdm/userInfo", new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                Map<String, Object> u = r.user();
                if (u == null) {
                    u = s.store.userBy("uuid", r.p("uuid"));
                }
                if (u == null) {
                    r.json(Req.reply(false, "请先登录"));
                    return;
                }
                // 个人中心: records 是本人信息, UserInfo2 是头部
                Map<String, Object> m = Req.reply(true, "");
                Map<String, String> info = publicUser(u);
                info.put("passwordState", weak(s, Store.str(u.get("password"))) ? "简单, 建议修改" : "正常");
                m.put("records", info);
                Map<String, String> head = new LinkedHashMap<>();
                head.put("usericon", "{server}/files/img/avatar.png");
                head.put("userName", Store.str(u.get("name")));
                head.put("userIDCard", Store.str(u.get("departmentFullPath")));
                head.put("userLevel", Store.str(u.get("post")));
                head.put("userTag", Store.str(u.get("departmentName")));
                head.put("userSign", Store.str(u.get("mobile")));
                m.put("UserInfo2", head);
                r.json(m);
            }
        });
        s.addHandler("/rsmas2/mdm/loginPage", new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                String html = "<html><head><meta charset=\"utf-8\"><title>登录</title></head><body>"
                        + "<h3>移动办公</h3><p><a href=\"javascript:loginApp()\">进入登录</a></p>"
                        + "<p><a href=\"javascript:exitApp()\">退出</a></p></body></html>";
                r.send(200, "text/html;charset=UTF-8", html.getBytes("UTF-8"));
            }
        });
    }

    /** 按帐号、手机号或身份证号找用户 */
    static List<Map<String, Object>> findUsers(StubServer s, String name) {
        List<Map<String, Object>> l = new ArrayList<>();
        if (name.isEmpty()) {
            return l;
        }
        for (Map<String, Object> u : s.store.users) {
            if (name.equals(Store.str(u.get("id"))) || name.equals(Store.str(u.get("mobile")))
                    || name.equals(Store.str(u.get("idCard")))) {
                l.add(u);
            }
        }
        return l;
    }

    static Map<String, String> publicUser(Map<String, Object> u) {
        Map<String, String> m = new LinkedHashMap<>();
        outer:
        for (Map.Entry<String, Object> e : u.entrySet()) {
            for (String h : HIDDEN) {
                if (h.equals(e.getKey())) {
                    continue outer;
                }
            }
            m.put(e.getKey(), Store.str(e.getValue()));
        }
        return m;
    }

    static boolean weak(StubServer s, String pwd) {
        return pwd.length() < 6 || s.store.appList("weakPasswords").contains(pwd);
    }

    private static void login(StubServer s, Req r) throws IOException {
        String name = r.p("user", "accountName", "cractCode");
        String pwd = r.p("password", "cractPassword");
        Map<String, Object> m = new LinkedHashMap<>();
        String code = loginCode(s, r, name, pwd, m);
        m.put("authenticated", code);
        r.json(m);
    }

    private static String loginCode(StubServer s, Req r, String name, String pwd, Map<String, Object> reply) {
        if (!r.p("deviceid").isEmpty() && s.store.appList("disabledDevices").contains(r.p("deviceid"))) {
            return "-1";
        }
        List<Map<String, Object>> found = findUsers(s, name);
        // LoginActivity3: userType 1 会员以身份证号登录, 2 团组织以组织帐号登录
        String userType = r.p("userType");
        for (java.util.Iterator<Map<String, Object>> it = found.iterator(); it.hasNext() && !userType.isEmpty(); ) {
            Map<String, Object> u = it.next();
            if ("1".equals(userType) ? !name.equals(Store.str(u.get("idCard"))) : !"org".equals(Store.str(u.get("kind")))) {
                it.remove();
            }
        }
        if (found.size() > 1) {
            return "5";
        }
        if (found.isEmpty()) {
            return name.matches("1\\d{10}") ? "4" : "0";
        }
        Map<String, Object> u = found.get(0);
        String status = Store.str(u.get("status"));
        if ("invited".equals(status)) {
            return "7";
        }
        if ("disabled".equals(status) || "locked".equals(status)) {
            return "8";
        }
        if (!pwd.equals(Store.str(u.get("password")))) {
            return "0";
        }
        String mobile = Store.str(u.get("mobile"));
        if ("true".equals(Store.str(u.get("smsCheck")))) {
            String given = r.p("registercode");
            if (given.isEmpty()) {
                s.sendCode("login", mobile);
                return "2";
            }
            if (!s.checkCode("login", mobile, given, true)) {
                return "3";
            }
        }
        String sid = s.newSession(Store.str(u.get("uuid")));
        r.header("Set-Cookie", "JSESSIONID=" + sid + "; Path=/; HttpOnly");
        if (!r.p("pushid").isEmpty()) {
            u.put("pushid", r.p("pushid"));
        }
        reply.put("user", publicUser(u));
        Map<String, String> support = new LinkedHashMap<>();
        support.put("loginTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        support.put("sessionId", sid);
        reply.put("support", support);
        return weak(s, pwd) ? "6" : "1";
    }

    /** RegisterActivity 与 SetPasswordActivity: verified 码 */
    private static void registerUser(StubServer s, Req r) throws IOException {
        String mobile = r.p("usercode");
        String code = r.p("registercode");
        String pwd = r.p("password");
        Map<String, Object> u = s.store.userBy("mobile", mobile);
        String verified;
        if (u == null || "disabled".equals(Store.str(u.get("status")))) {
            verified = "0";
        } else if (code.isEmpty()) {
            s.sendCode("register", mobile);
            verified = "1";
        } else if (!s.checkCode("register", mobile, code, false)) {
            verified = "2";
        } else if (pwd.isEmpty()) {
            verified = "3";
        } else if (weak(s, pwd)) {
            verified = "4";
        } else {
            s.checkCode("register", mobile, code, true);
            u.put("password", pwd);
            u.put("status", "active");
            verified = "8";
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("verified", verified);
        r.json(m);
    }

    /** ForgetPasswordActivity: resultcode 码 */
    private static void forgotPassword(StubServer s, Req r) throws IOException {
        String name = r.p("username");
        String mobile = r.p("mobile");
        String code = r.p("registercode");
        String pwd = r.p("password");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> u : findUsers(s, name)) {
            if (mobile.equals(Store.str(u.get("mobile")))) {
                found.add(u);
            }
        }
        String result;
        if (found.isEmpty()) {
            result = "2";
        } else if (found.size() > 1) {
            result = "3";
        } else if (code.isEmpty() && pwd.isEmpty()) {
            s.sendCode("reset", mobile);
            result = "1";
        } else if (pwd.isEmpty()) {
            result = "6";
        } else if (!s.checkCode("reset", mobile, code, true)) {
            result = "7";
        } else {
            found.get(0).put("password", pwd);
            if ("invited".equals(Store.str(found.get(0).get("status")))) {
                found.get(0).put("status", "active");
            }
            s.endSessions(Store.str(found.get(0).get("uuid")));
            result = "1";
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("resultcode", result);
        r.json(m);
    }

    private static void changePassword(StubServer s, Req r) throws IOException {
        Map<String, Object> u = s.store.userBy("uuid", r.p("pendingUserUuid"));
        String old = r.p("oldPwd");
        String pwd = r.p("newPwd");
        String cfm = r.p("cfmPwd", "cfmPwds");
        String msg = null;
        if (u == null) {
            msg = "用户不存在";
        } else if (!old.equals(Store.str(u.get("password")))) {
            msg = "原密码错误";
        } else if (pwd.isEmpty()) {
            msg = "新密码不能为空";
        } else if (!pwd.equals(cfm)) {
            msg = "两次输入的密码不一致";
        } else if (pwd.equals(old)) {
            msg = "新密码不能与原密码相同";
        } else if (weak(s, pwd)) {
            msg = "新密码过于简单, 请至少6位且不要使用常见密码";
        }
        Map<String, Object> m = new LinkedHashMap<>();
        if (msg != null) {
            m.put("result", "false");
            m.put("msg", msg);
        } else {
            u.put("password", pwd);
            s.endSessions(Store.str(u.get("uuid")));
            m.put("result", "true");
            m.put("msg", "密码修改成功, 请重新登录");
        }
        r.json(m);
    }

    private static void editInfo(StubServer s, Req r) throws IOException {
        Map<String, Object> u = s.store.userBy("uuid", r.p("pendingUserUuid"));
        String mobile = r.p("cractMobile");
        String office = r.p("cractOfficeNum");
        String shortNum = r.p("cractShortNum");
        String msg = null;
        if (u == null) {
            msg = "用户不存在";
        } else if (!mobile.isEmpty() && !mobile.matches("1\\d{10}")) {
            msg = "手机号码格式不正确";
        } else if (!office.isEmpty() && !office.matches("[0-9\\-]{3,20}")) {
            msg = "办公电话格式不正确";
        } else if (!shortNum.isEmpty() && !shortNum.matches("\\d{3,8}")) {
            msg = "虚拟短号格式不正确";
        } else if (!mobile.isEmpty()) {
            Map<String, Object> other = s.store.userBy("mobile", mobile);
            if (other != null && other != u) {
                msg = "该手机号码已被其他用户使用";
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        if (msg != null) {
            m.put("result", "false");
            m.put("msg", msg);
        } else {
            u.put("mobile", mobile);
            u.put("officeNum", office);
            u.put("virtualNum", shortNum);
            m.put("result", "true");
            m.put("msg", "修改成功");
        }
        r.json(m);
    }
}
