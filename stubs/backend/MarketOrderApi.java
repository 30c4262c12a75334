// Backend stand-in for tests and runs: the supermarket's orders, payments and delivery addresses
// (appToAddProductOrder, appAddProductOrder, appAddProductOrderByWX, appGetPayMethod,
// appGetPostInfo, appToMyProductOrder, appToMyProductOrderInfo, appCalProductOrder,
// appDelProductOrder, appConfirmGetProduct, getPayOrderStatus, appGetWXPayReq,
// appFindAllAddressList, appAddCustomerAddr, appUpdateCustomerAddr, appDeleteCustomerAddr,
// appSetDefaultAddr). An order takes its goods at their prices and out of the cart; only Fuiou's
// "0000" pays it. Reached through MarketApi.routes().
package backend;

import com.fuiou.pay.util.EncryptUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import static backend.Backend.find;
import static backend.Backend.remove;
import static backend.MarketApi.cart;
import static backend.MarketApi.m;
import static backend.MarketApi.on;
import static backend.MarketApi.owner;

final class MarketOrderApi {

    private static final List<String> UNPAID = Arrays.asList("待支付", "支付失败");
    private static final List<String> UNGOT = Arrays.asList("确认订单", "确认拣货", "已发货");
    private static final List<String> CLOSED = Arrays.asList("订单交易完成", "退单完成", "订单取消");
    private static final String[] ADDRESS = {"aaid", "sid", "cid", "aid", "xxdz", "rec", "pho", "type"};

    static void routes() {
        // the order the goods of jv [{pid, oid, num}] would make: the default address, the first payment and delivery methods
        on("appToAddProductOrder", r -> {
            JSONArray jv = new JSONArray(r.p("jv"));
            String oid = jv.getJSONObject(0).getString("oid");
            if (!owner(oid, r)) return;
            JSONObject o = new JSONObject().put("xxdz", "").put("items", new JSONArray())
                    .put("zffs", m().getJSONArray("payments").getJSONObject(0).getInt("pId"))
                    .put("psfs", m().getJSONArray("posts").getJSONObject(0).getInt("poId"));
            for (JSONObject a : addresses(oid)) {
                if (a.getInt("def") == 1) for (String k : ADDRESS) o.put(k, a.get(k.equals("sid") ? "pid" : k));
            }
            for (int i = 0; i < jv.length(); i++) o.getJSONArray("items").put(item(jv.getJSONObject(i), "num"));
            r.ok(view(o));
        });
        on("appAddProductOrder", r -> submit(r, false));
        on("appAddProductOrderByWX", r -> submit(r, true));
        on("appGetPayMethod", r -> r.ok(m().getJSONArray("payments")));
        on("appGetPostInfo", r -> r.ok(m().getJSONArray("posts")));

        // sta: unpay, unget or all; newest first; 394 when there is none
        on("appToMyProductOrder", r -> {
            JSONArray orders = m().getJSONArray("orders"), out = new JSONArray();
            for (int i = orders.length() - 1; i >= 0; i--) {
                JSONObject o = orders.getJSONObject(i);
                String sta = o.getString("sta");
                if (o.getString("oid").equals(r.p("oid")) && ("all".equals(r.p("sta"))
                        || ("unpay".equals(r.p("sta")) ? UNPAID : UNGOT).contains(sta))) out.put(view(o));
            }
            if (out.length() == 0) r.reply(394, "没有此类型订单", null);
            else r.ok(MarketApi.page(out, r.p("cpa"), "olist"));
        });
        on("appToMyProductOrderInfo", r -> {
            JSONObject o = order(r, "orid", r.p("orid"));
            if (o != null) r.ok(view(o));
        });
        on("appCalProductOrder", r -> {
            JSONObject o = order(r, "orid", r.p("orid"));
            if (o == null || !state(r, o, UNPAID)) return;
            o.put("sta", "订单取消");
            JSONArray items = o.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject g = find(m().getJSONArray("goods"), "pid", items.getJSONObject(i).get("pid"));
                g.put("surp", g.getInt("surp") + items.getJSONObject(i).getInt("num"));
            }
            r.ok(null);
        });
        on("appDelProductOrder", r -> {
            JSONObject o = order(r, "orid", r.p("orid"));
            if (o == null || !state(r, o, CLOSED)) return;
            remove(m().getJSONArray("orders"), "orid", r.p("orid"));
            r.ok(null);
        });
        on("appConfirmGetProduct", r -> {
            JSONObject o = order(r, "orid", r.p("orid"));
            if (o == null || !state(r, o, Arrays.asList("已发货"))) return;
            o.put("sta", "订单交易完成");
            r.ok(null);
        });

        // Fuiou (the merchant key is PayApi's appGetMchntKey): the pay result's code decides
        on("getPayOrderStatus", r -> {
            JSONObject o = payable(r);
            if (o == null) return;
            boolean paid = "0000".equals(r.p("rcode"));
            o.put("sta", paid ? "确认订单" : "支付失败");
            if (paid) r.reply(200, "支付成功", null);
            else r.reply(342, "支付失败", null);
        });
        // WeChat: the signed request that the WeChat app is handed to pay an unpaid WeChat order
        on("appGetWXPayReq", r -> {
            JSONObject o = payable(r);
            if (o == null) return;
            if (!o.has("prepayid")) {
                r.reply(390, "不是微信支付的订单", null);
                return;
            }
            JSONObject wx = m().getJSONObject("wx");
            JSONObject req = new JSONObject().put("appid", wx.getString("appid")).put("noncestr", UUID.randomUUID().toString().replace("-", ""))
                    .put("package", "Sign=WXPay").put("partnerid", wx.getString("partnerid")).put("prepayid", o.getString("prepayid"))
                    .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            StringBuilder text = new StringBuilder();
            for (String k : new String[]{"appid", "noncestr", "package", "partnerid", "prepayid", "timestamp"}) text.append(k).append('=').append(req.getString(k)).append('&');
            r.ok(req.put("sign", EncryptUtils.md5Encrypt(text.append("key=").append(wx.getString("key")).toString())));
        });

        on("appFindAllAddressList", r -> {
            if (owner(r.p("oid"), r)) r.ok(new JSONArray(addresses(r.p("oid"))));
        });
        on("appAddCustomerAddr", r -> {
            if (!owner(r.p("oid"), r)) return;
            JSONObject next = m().getJSONObject("next"), a = new JSONObject().put("aaid", next.getInt("aaid"));
            next.put("aaid", a.getInt("aaid") + 1);
            m().getJSONArray("addresses").put(address(a, r));
            r.ok(null);
        });
        on("appUpdateCustomerAddr", r -> {
            if (!owner(r.p("oid"), r)) return;
            JSONObject a = find(m().getJSONArray("addresses"), "aaid", r.p("aaid"));
            if (a == null) r.reply(390, "地址不存在", null);
            else r.ok(address(a, r));
        });
        on("appDeleteCustomerAddr", r -> {
            remove(m().getJSONArray("addresses"), "aaid", r.p("aid"));
            r.ok(null);
        });
        on("appSetDefaultAddr", r -> {
            if (!owner(r.p("oid"), r)) return;
            for (JSONObject a : addresses(r.p("oid"))) a.put("def", String.valueOf(a.get("aaid")).equals(r.p("aid")) ? 1 : 0);
            r.ok(null);
        });
    }

    /** A new order of jv's goods [{pid, tnum, tpri, aaid, sid, cid, aid, xxdz, rec, pho, type, uid, zffs, kdfs[, cip]}]. */
    private static void submit(Backend.Req r, boolean wx) throws Exception {
        JSONArray jv = new JSONArray(r.p("jv"));
        JSONObject first = jv.getJSONObject(0);
        String oid = first.getString("uid");
        if (!owner(oid, r)) return;
        for (int i = 0; i < jv.length(); i++) {
            JSONObject g = find(m().getJSONArray("goods"), "pid", jv.getJSONObject(i).get("pid"));
            if (g == null || g.getInt("surp") < jv.getJSONObject(i).getInt("tnum")) {
                r.reply(390, (g == null ? "商品" : g.getString("name")) + "库存不足", null);
                return;
            }
        }
        JSONObject next = m().getJSONObject("next");
        long orid = next.getLong("orid");
        next.put("orid", orid + 1);
        String pno = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + orid;
        JSONObject o = new JSONObject().put("orid", orid).put("pno", pno).put("oid", oid).put("items", new JSONArray())
                .put("zffs", first.getInt("zffs")).put("psfs", first.getInt("kdfs")).put("sta", first.getInt("zffs") == 2 ? "确认订单" : "待支付");
        for (String k : ADDRESS) o.put(k, first.opt(k));
        if (wx) o.put("cip", first.getString("cip")).put("prepayid", "wx" + pno);
        for (int i = 0; i < jv.length(); i++) {
            JSONObject line = item(jv.getJSONObject(i), "tnum");
            JSONObject g = find(m().getJSONArray("goods"), "pid", line.get("pid"));
            g.put("surp", g.getInt("surp") - line.getInt("num"));
            remove(cart(oid), "pid", line.get("pid"));
            o.getJSONArray("items").put(line);
        }
        m().getJSONArray("orders").put(o);
        r.ok(new JSONObject().put("oNo", pno));
    }

    /** An order line: the goods at its prices now, vipp being the price paid (the member price where there is one). */
    private static JSONObject item(JSONObject line, String num) throws Exception {
        JSONObject g = find(m().getJSONArray("goods"), "pid", line.get("pid"));
        return new JSONObject().put("pid", g.getLong("pid")).put("num", line.getInt(num)).put("pri", g.getDouble("pri")).put("vipp", MarketApi.price(g));
    }

    /** An order as the app reads it: its goods (pjson) with their line totals, and the total allp. */
    private static JSONObject view(JSONObject o) throws Exception {
        JSONObject v = new JSONObject(o.toString());
        JSONArray items = (JSONArray) v.remove("items"), pjson = new JSONArray();
        double all = 0;
        for (int i = 0; i < items.length(); i++) {
            JSONObject p = items.getJSONObject(i);
            JSONObject g = MarketApi.view(find(m().getJSONArray("goods"), "pid", p.get("pid")));
            double t = p.getDouble("vipp") * p.getInt("num");
            all += t;
            pjson.put(p.put("tpri", t).put("spec", g.get("spec")).put("des", g.get("des")).put("name", g.get("name")).put("pic", g.opt("pic")));
        }
        return v.put("pjson", pjson).put("allp", all);
    }

    /** The order whose key has the value; if none, answers 390. */
    private static JSONObject order(Backend.Req r, String key, String value) throws Exception {
        JSONObject o = find(m().getJSONArray("orders"), key, value);
        if (o == null) r.reply(390, "订单不存在", null);
        return o;
    }

    /** The owner's (oid) unpaid order of the payment number odno; if none, answers 390. */
    private static JSONObject payable(Backend.Req r) throws Exception {
        JSONObject o = find(m().getJSONArray("orders"), "pno", r.p("odno"));
        if (o != null && o.getString("oid").equals(r.p("oid"))) return state(r, o, UNPAID) ? o : null;
        r.reply(390, "订单不存在", null);
        return null;
    }

    /** Whether the order is in one of the states; if not, answers 390. */
    private static boolean state(Backend.Req r, JSONObject o, List<String> states) throws Exception {
        if (states.contains(o.getString("sta"))) return true;
        r.reply(390, "订单状态为" + o.getString("sta") + "，不能办理", null);
        return false;
    }

    private static List<JSONObject> addresses(String oid) throws Exception {
        JSONArray all = m().getJSONArray("addresses");
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (String.valueOf(all.getJSONObject(i).get("oid")).equals(oid)) out.add(all.getJSONObject(i));
        }
        return out;
    }

    /** Fills an address from the request's fields; a default one makes the owner's others not default. */
    private static JSONObject address(JSONObject a, Backend.Req r) throws Exception {
        if ("1".equals(r.p("def"))) for (JSONObject other : addresses(r.p("oid"))) other.put("def", 0);
        for (String k : new String[]{"oid", "pid", "cid", "aid", "def"}) a.put(k, r.p(k) == null ? 0 : Integer.parseInt(r.p(k)));
        for (String k : new String[]{"xxdz", "rec", "pho", "type"}) a.put(k, r.p(k));
        return a;
    }
}
