// Backend stand-in for tests and runs: the convenience services' provider side, on the providers of
// data/convenience.json: /provider/login, logout, getVcode, resetPassword, checkAccount (an account
// is held by the device that logged in last), and the orders a provider grabs: getCanSelectOrderList,
// acceptOrder (the grab adds the provider to the order's offers) and getWaitCheckOrderList. The app
// sends the plain password; a provider's "pwd" is its lowercase MD5.
package backend;

import com.fuiou.pay.util.EncryptUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

import static backend.ConvenienceApi.result;

final class ProviderApi {

    interface Filter {
        boolean keep(JSONObject order) throws Exception;
    }

    static void routes() {
        String base = "/property/provider/", order = "/property/order/";
        Backend.route(base + "login", r -> {
            JSONObject p = byPhone(r.p("mobile"));
            if (p == null || r.p("password") == null || !p.getString("pwd").equals(EncryptUtils.md5Encrypt(r.p("password")).toLowerCase())) {
                result(r, false, "手机号或密码错误");
                return;
            }
            String token = UUID.randomUUID().toString();
            p.put("token", token).put("device", device(r));
            result(r, true, new JSONObject().put("token", token).put("userId", p.getString("id")).put("userName", p.getString("name")));
        });
        Backend.route(base + "logout", r -> {
            JSONObject p = byPhone(r.p("mobile"));
            boolean ok = p != null && device(r).equals(p.optString("device"));
            if (ok) {
                p.remove("token");
                p.remove("device");
            }
            result(r, ok, ok ? "已退出" : "未登录");
        });
        Backend.route(base + "getVcode", r -> {
            boolean known = byPhone(r.p("mobile")) != null;
            if (known) Backend.sendCode(r.p("mobile"));
            result(r, known, known ? "验证码已发送" : "该手机号未注册");
        });
        Backend.route(base + "resetPassword", r -> {
            JSONObject p = byPhone(r.p("mobile"));
            String pwd = r.p("new_password");
            if (p == null || !Backend.checkCode(r.p("mobile"), r.p("check_code"))) {
                result(r, false, p == null ? "该手机号未注册" : "验证码错误");
            } else if (pwd == null || pwd.isEmpty()) {
                result(r, false, "请输入密码");
            } else {
                p.put("pwd", EncryptUtils.md5Encrypt(pwd).toLowerCase());
                result(r, true, "密码已重置");
            }
        });
        // "ok" unless the account has logged in on another device since
        Backend.route(base + "checkAccount", r -> {
            JSONObject p = byPhone(r.p("mobile"));
            String held = p == null ? "" : p.optString("device");
            result(r, true, held.isEmpty() || held.equals(device(r)) ? "ok" : "other_device");
        });
        // orders of the provider's types that are still open and that it hasn't grabbed yet
        Backend.route(order + "getCanSelectOrderList", r -> {
            JSONObject p = ConvenienceApi.provider(r.p("serviceProviderID"));
            list(r, o -> p != null && grabbable(o, p));
        });
        Backend.route(order + "acceptOrder", r -> {
            JSONObject o = ConvenienceApi.find(r.p("orderID")), p = ConvenienceApi.provider(r.p("serviceProviderID"));
            boolean ok = o != null && p != null && grabbable(o, p);
            if (ok) {
                o.getJSONArray("offers").put(p.getString("id"));
                o.put("status", "select_service_provider");
            }
            result(r, ok, ok ? "抢单成功" : "此单不可抢");
        });
        // the provider's finished services that wait for the resident's confirmation
        Backend.route(order + "getWaitCheckOrderList", r -> list(r, o -> o.getString("provider_id").equals(r.p("serviceProviderID"))
                && "wait_service_finish_check".equals(o.getString("status"))));
    }

    /** Whether the provider is among those who grabbed the order. */
    static boolean offered(JSONObject o, String id) throws Exception {
        JSONArray offers = o.getJSONArray("offers");
        for (int i = 0; i < offers.length(); i++) if (offers.getString(i).equals(id)) return true;
        return false;
    }

    private static boolean grabbable(JSONObject o, JSONObject p) throws Exception {
        String status = o.getString("status");
        JSONArray types = p.getJSONArray("types");
        boolean mine = false;
        for (int i = 0; i < types.length(); i++) mine |= types.getString(i).equals(o.getString("type"));
        return mine && (status.equals("wait_to_selected") || status.equals("select_service_provider")) && !offered(o, p.getString("id"));
    }

    /** The orders that pass, newest first, as the rows the lists show. */
    private static void list(Backend.Req r, Filter f) throws Exception {
        JSONArray orders = Backend.data.getJSONObject("convenience").getJSONArray("orders"), data = new JSONArray();
        for (int i = orders.length() - 1; i >= 0; i--) if (f.keep(orders.getJSONObject(i))) data.put(ConvenienceApi.row(orders.getJSONObject(i)));
        result(r, true, data);
    }

    private static JSONObject byPhone(String phone) throws Exception {
        return Backend.find(Backend.data.getJSONObject("convenience").getJSONArray("providers"), "phone", phone);
    }

    /** The app leaves out a device id that it can't read. */
    private static String device(Backend.Req r) {
        return r.p("deviceId") == null ? "" : r.p("deviceId");
    }
}
