// Backend stand-in for tests and runs: property fees. The unpaid bills of the houses an owner
// certified in his own name (appPropayList), the fee orders made from them with their own numbers
// (appAddpayOrder, allPayOrder, payOrderDetail, calPayOrderDetail, delPayOrderDetail) and their
// payment through the Fuiou stand-in (appGetMchntKey, upPayStatus: only "0000" is paid).
// Order states: 1 unpaid, 3 cancelled, 4 completed.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import static backend.PropertyApi.find;
import static backend.PropertyApi.items;
import static backend.PropertyApi.p;

final class PayApi {

    static void routes() {
        String base = "/property/app_and/";
        Backend.route(base + "appPropayList", r -> {
            if (AccountApi.owner("oid", r.p("oid")) == null) {
                r.reply(305, "请先登录", null);
            } else if (PropertyApi.verified(r.p("oid")) == null) {
                r.reply(319, "请先进行业主身份认证", null);
            } else {
                JSONArray list = new JSONArray();
                for (JSONObject b : items("bills")) {
                    if (!b.optBoolean("paid") && payable(b, r.p("oid"))) {
                        JSONObject h = find("houses", "hId", b.getString("hId"));
                        list.put(new JSONObject().put("pId", b.getString("pId")).put("name", b.getString("name"))
                                .put("uNm", holder(h)).put("hNm", PropertyApi.address(h)).put("btm", b.getString("btm"))
                                .put("etm", b.getString("etm")).put("aMn", b.getString("aMn")).put("type", b.getString("type")));
                    }
                }
                r.ok(list);
            }
        });
        // msg: the order's number; a bill's unpaid order is given again rather than doubled
        Backend.route(base + "appAddpayOrder", r -> {
            String oid = r.p("oid");
            JSONObject b = find("bills", "pId", r.p("paid"));
            if (AccountApi.owner("oid", oid) == null) {
                r.reply(305, "请先登录", null);
            } else if (b == null || !payable(b, oid)) {
                r.reply(325, "根据此订单，未查找到对应的物业缴费明细", null);
            } else if (b.optBoolean("paid")) {
                r.reply(324, "该费用已缴清", null);
            } else {
                for (JSONObject o : items("orders")) {
                    if (o.getString("pId").equals(b.getString("pId")) && o.getString("oid").equals(oid) && o.getInt("oSt") == 1) {
                        r.reply(200, o.getString("odNo"), null);
                        return;
                    }
                }
                Date now = new Date();
                String orId = PropertyApi.nextId("orders", "orId");
                JSONObject o = new JSONObject().put("orId", orId).put("pId", b.getString("pId")).put("oid", oid).put("oSt", 1)
                        .put("odNo", new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%04d", Integer.parseInt(orId)))
                        .put("jftm", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
                p().getJSONArray("orders").put(o);
                r.reply(200, o.getString("odNo"), null);
            }
        });
        Backend.route(base + "allPayOrder", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject o : items("orders")) {
                if (!o.getString("oid").equals(r.p("oid")) || !String.valueOf(o.getInt("oSt")).equals(r.p("psta"))) continue;
                JSONObject b = find("bills", "pId", o.getString("pId"));
                list.put(new JSONObject().put("orId", o.getString("orId")).put("pNm", b.getString("name"))
                        .put("jftm", o.getString("jftm")).put("aMny", b.getString("aMn")).put("type", b.getString("type"))
                        .put("odNo", o.getString("odNo")));
            }
            r.ok(list);
        });
        Backend.route(base + "payOrderDetail", r -> {
            JSONObject o = order("orId", r.p("orid"), r.p("oid"));
            if (o == null) {
                r.reply(325, "根据此订单，未查找到对应的物业缴费明细", null);
                return;
            }
            JSONObject b = find("bills", "pId", o.getString("pId"));
            JSONObject h = find("houses", "hId", b.getString("hId"));
            r.ok(new JSONObject().put("orid", o.getString("orId")).put("pNm", b.getString("name")).put("type", b.getString("type"))
                    .put("stm", b.getString("btm")).put("etm", b.getString("etm")).put("amey", b.getString("aMn"))
                    .put("oNm", holder(h)).put("hNm", PropertyApi.address(h)).put("oSt", o.getInt("oSt")).put("odNo", o.getString("odNo")));
        });
        Backend.route(base + "calPayOrderDetail", r -> {
            JSONObject o = order("orId", r.p("orid"), r.p("oid"));
            if (o == null || o.getInt("oSt") != 1) {
                r.reply(332, "取消失败", null);
            } else {
                o.put("oSt", 3);
                r.reply(200, "已取消", null);
            }
        });
        Backend.route(base + "delPayOrderDetail", r -> {
            JSONObject o = order("orId", r.p("orid"), r.p("oid"));
            if (o == null || o.getInt("oSt") == 1) {
                r.reply(331, "删除失败", null);
            } else {
                Backend.remove(p().getJSONArray("orders"), "orId", r.p("orid"));
                r.reply(200, "已删除", null);
            }
        });
        Backend.route(base + "appGetMchntKey", r -> {
            if (AccountApi.owner("oid", r.p("oid")) == null) r.reply(305, "请先登录", null);
            else r.ok(new JSONObject().put("mkey", p().getString("mkey")));
        });
        // rcode: the Fuiou result the app received; only "0000" completes the order
        Backend.route(base + "upPayStatus", r -> {
            JSONObject o = order("odNo", r.p("odno"), r.p("oid"));
            if (o == null) {
                r.reply(325, "未查找到此订单", null);
            } else if (!"0000".equals(r.p("rcode"))) {
                r.reply(200, "支付未完成，订单仍待支付", null);
            } else {
                o.put("oSt", 4);
                find("bills", "pId", o.getString("pId")).put("paid", true);
                r.reply(200, "支付成功", null);
            }
        });
    }

    /** Whether the bill's house is certified by the owner and in his name. */
    private static boolean payable(JSONObject bill, String oid) throws JSONException {
        String hId = bill.getString("hId");
        for (JSONObject c : items("certs")) {
            if (c.getString("oid").equals(oid) && c.getString("hId").equals(hId)
                    && find("houses", "hId", hId).getString("aid").equals(PropertyApi.verified(oid))) return true;
        }
        return false;
    }

    private static String holder(JSONObject house) throws JSONException {
        return find("archive", "aid", house.getString("aid")).getString("name");
    }

    private static JSONObject order(String key, String value, String oid) throws JSONException {
        JSONObject o = find("orders", key, value);
        return o != null && o.getString("oid").equals(oid) ? o : null;
    }
}
