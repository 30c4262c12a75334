// Backend stand-in for tests and runs: the property calls on the estate of data/property.json:
// prolist, the owner identity check (appCheckOwner), the certified houses (approhousecerlist,
// addApproHouseCer, upApproHouseCer, appdelApprHouse), the repair prices (appserviceprilist),
// feedback (appFeedBackType, addFeedBack) and the profile update (appUpOwner).
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class PropertyApi {

    private static final String[] PROFILE = {"sx", "bth", "em", "hob", "nm"};

    static void routes() {
        String base = "/property/app_and/";
        // every province, city and neighbourhood of the estate
        Backend.route(base + "prolist", r -> r.ok(new JSONObject().put("pli", p().getJSONArray("provinces"))
                .put("cli", p().getJSONArray("cities")).put("ali", p().getJSONArray("areas"))));
        // the owner is who the archive says when name, ID number and phone match one record
        Backend.route(base + "appCheckOwner", r -> {
            if (AccountApi.owner("oid", r.p("oid")) == null) {
                r.reply(305, "请先登录", null);
                return;
            }
            for (JSONObject a : items("archive")) {
                if (a.getString("name").equals(r.p("name")) && a.getString("card").equalsIgnoreCase(r.p("card"))
                        && a.getString("pn").equals(r.p("pn"))) {
                    p().getJSONObject("verified").put(r.p("oid"), a.getString("aid"));
                    r.reply(200, "认证成功", a);
                    return;
                }
            }
            r.reply(312, "业主信息与物业档案不符", null);
        });
        // hId "0": the house is in the verified owner's name
        Backend.route(base + "approhousecerlist", r -> {
            if (AccountApi.owner("oid", r.p("oid")) == null) {
                r.reply(305, "请先登录", null);
                return;
            }
            JSONArray list = new JSONArray();
            for (JSONObject c : items("certs")) {
                if (!c.getString("oid").equals(r.p("oid"))) continue;
                JSONObject h = find("houses", "hId", c.getString("hId"));
                JSONObject a = find("areas", "aId", h.getString("aId"));
                JSONObject city = find("cities", "cId", a.getString("cId"));
                JSONObject pr = find("provinces", "pId", city.getString("pId"));
                list.put(new JSONObject().put("aHID", c.getString("aHID")).put("pId", pr.getString("pId"))
                        .put("pNm", pr.getString("pNm")).put("cId", city.getString("cId")).put("cNm", city.getString("cNm"))
                        .put("aId", a.getString("aId")).put("aNm", a.getString("aNm")).put("bild", h.getString("bild"))
                        .put("ut", h.getString("ut")).put("hNo", h.getString("hNo"))
                        .put("hId", h.getString("aid").equals(verified(r.p("oid"))) ? "0" : "1"));
            }
            r.ok(list);
        });
        Backend.route(base + "addApproHouseCer", r -> certify(r, null));
        Backend.route(base + "upApproHouseCer", r -> {
            JSONObject c = find("certs", "aHID", r.p("aHID"));
            if (c == null || !c.getString("oid").equals(r.p("oid"))) r.reply(317, "添加业主认证之楼房信息出错", null);
            else certify(r, c);
        });
        Backend.route(base + "appdelApprHouse", r -> {
            JSONObject c = find("certs", "aHID", r.p("ahid"));
            if (AccountApi.owner("oid", r.p("oid")) == null) {
                r.reply(305, "请先登录", null);
            } else if (c == null || !c.getString("oid").equals(r.p("oid"))) {
                r.reply(310, "删除房屋验证信息失败", null);
            } else {
                Backend.remove(p().getJSONArray("certs"), "aHID", r.p("ahid"));
                r.reply(200, "删除成功", null);
            }
        });
        Backend.route(base + "appserviceprilist", r -> r.ok(new JSONObject().put("svList", p().getJSONArray("serviceTypes"))
                .put("pcList", p().getJSONArray("prices"))));
        Backend.route(base + "appFeedBackType", r -> r.ok(p().getJSONArray("feedbackTypes")));
        // oid may be missing: the feedback screen is open to everyone
        Backend.route(base + "addFeedBack", r -> {
            String text = r.p("cnt");
            if (text == null || text.trim().isEmpty() || find("feedbackTypes", "cd", r.p("fty")) == null) {
                r.reply(339, "提交失败", null);
                return;
            }
            p().getJSONArray("feedback").put(new JSONObject().put("oid", r.p("oid")).put("fty", r.p("fty"))
                    .put("cnt", text).put("aty", r.p("aty")));
            r.reply(200, "提交成功", null);
        });
        // the profile fields that appFindOwner returns; the phone stays the login's
        Backend.route(base + "appUpOwner", r -> {
            JSONObject o = AccountApi.owner("oid", r.p("oid"));
            if (o == null) {
                r.reply(305, "请先登录", null);
            } else if (!String.valueOf(o.opt("oiId")).equals(r.p("oiId"))) {
                r.reply(330, "保存失败", null);
            } else {
                for (String k : PROFILE) o.put(k, r.json.opt(k));
                r.reply(200, "保存成功", null);
            }
        });
    }

    /** Adds (c null) or changes the owner's certified house named by the request. */
    private static void certify(Backend.Req r, JSONObject c) throws Exception {
        String oid = r.p("oid");
        if (AccountApi.owner("oid", oid) == null) {
            r.reply(305, "请先登录", null);
            return;
        }
        if (verified(oid) == null) {
            r.reply(315, "请先验证业主信息", null);
            return;
        }
        JSONObject a = find("areas", "aId", r.p("aId"));
        JSONObject city = a == null ? null : find("cities", "cId", a.getString("cId"));
        if (city == null || !city.getString("cId").equals(r.p("cId")) || !city.getString("pId").equals(r.p("pId"))) {
            r.reply(313, "未找到物业房屋信息", null);
            return;
        }
        JSONObject house = null;
        boolean building = false;
        for (JSONObject h : items("houses")) {
            if (!h.getString("aId").equals(r.p("aId")) || !h.getString("bild").equals(r.p("bild"))) continue;
            building = true;
            if (h.getString("ut").equals(r.p("ut")) && h.getString("hNo").equals(r.p("hNo"))) house = h;
        }
        if (!building) {
            r.reply(316, "楼房信息未找到", null);
            return;
        }
        if (house == null) {
            r.reply(313, "未找到物业房屋信息", null);
            return;
        }
        for (JSONObject other : items("certs")) {
            if (other != c && other.getString("oid").equals(oid) && other.getString("hId").equals(house.getString("hId"))) {
                r.reply(308, "该房屋已添加", null);
                return;
            }
        }
        if (c == null) {
            c = new JSONObject().put("aHID", nextId("certs", "aHID")).put("oid", oid);
            p().getJSONArray("certs").put(c);
        }
        c.put("hId", house.getString("hId"));
        r.reply(200, "成功", null);
    }

    static JSONObject p() throws JSONException {
        return Backend.data.getJSONObject("property");
    }

    /** The archive aid of the owner's identity, or null before the identity check. */
    static String verified(String oid) throws JSONException {
        return oid == null ? null : p().getJSONObject("verified").optString(oid, null);
    }

    /** The record of the area's list whose key is value, or null. */
    static JSONObject find(String list, String key, String value) throws JSONException {
        return Backend.find(p().getJSONArray(list), key, value);
    }

    static String nextId(String list, String key) throws JSONException {
        int max = 0;
        for (JSONObject o : items(list)) max = Math.max(max, Integer.parseInt(o.getString(key)));
        return String.valueOf(max + 1);
    }

    /** The records of one of the area's lists. */
    static List<JSONObject> items(String list) throws JSONException {
        JSONArray a = p().getJSONArray(list);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    /** "阳光花园1号楼2单元202室" */
    static String address(JSONObject house) throws JSONException {
        return find("areas", "aId", house.getString("aId")).getString("aNm") + house.getString("bild") + "号楼"
                + house.getString("ut") + "单元" + house.getString("hNo") + "室";
    }
}
