/*
 * Stand-in for the pay backend behind the app's wxPay action (actionServer('wxPay', url)): it makes
 * a WeChat pay order for the user (user=uuid, else the session's user) from the item and amount
 * sent, keeps it unpaid in the collection "payorder", and answers the parameters that the app hands
 * to the WeChat SDK: partnerid, prepayid, noncestr, timestamp and sign (MD5 over the fields sorted
 * by name and the merchant key, upper case, as WeChat signs an app payment). No money moves here:
 * an order is paid only by WeChat's notice, which this stand-in never receives.
 */
package stubserver;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

class PayApi {
    static final String PARTNER_ID = "1900000109";
    private static final String MERCHANT_KEY = "stub-merchant-key";

    static void register(final StubServer s) {
        s.addHandler("/rsmas2/pay/wx", new StubServer.Handler() {
            public void handle(Req r) throws IOException {
                Map<String, Object> u = s.store.userBy("uuid", r.p("user"));
                if (u == null) {
                    u = r.user();
                }
                String item = r.p("item");
                BigDecimal amount;
                try {
                    amount = new BigDecimal(r.p("amount"));
                } catch (NumberFormatException e) {
                    amount = BigDecimal.ZERO;
                }
                if (u == null || item.isEmpty() || amount.signum() <= 0) {
                    r.json(Req.reply(false, u == null ? "请先登录" : "订单内容或金额有误"));
                    return;
                }
                Map<String, String> params = new TreeMap<>();
                params.put("appid", r.p("appid"));
                params.put("partnerid", PARTNER_ID);
                params.put("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
                params.put("package", "Sign=WXPay");
                params.put("noncestr", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
                params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                StringBuilder plain = new StringBuilder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    plain.append(e.getKey()).append('=').append(e.getValue()).append('&');
                }
                params.put("sign", md5(plain.append("key=").append(MERCHANT_KEY).toString()));
                Map<String, Object> order = new LinkedHashMap<>();
                synchronized (s.store) {
                    order.put("id", s.store.newId("pay"));
                    order.put("user", Store.str(u.get("uuid")));
                    order.put("item", item);
                    order.put("amount", amount.toPlainString());
                    order.put("prepayid", params.get("prepayid"));
                    order.put("status", "unpaid");
                    s.store.coll("payorder").add(order);
                }
                Map<String, Object> m = Req.reply(true, "");
                m.put("params", params);
                r.json(m);
            }
        });
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
