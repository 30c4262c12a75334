// Backend stand-in for tests and runs: the wealth partner (lendhub) that MoneyActivity shows.
// The owner's binding flag (appIsRelLC: msg "1" bound, "0" not; appSetIsRelLC), the partner's
// account login (appInvestUserLogin, which opens the account on its first bound login) and its
// page (/app/template/home-page.html), a plain page that says who is logged in.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

final class WealthApi {

    static void routes() {
        Backend.route("/property/app_and/appIsRelLC", r -> {
            if (AccountApi.owner("oid", r.p("oid")) == null) r.reply(305, "请先登录", null);
            else r.reply(200, isBound(r.p("oid")) ? "1" : "0", null);
        });
        Backend.route("/property/app_and/appSetIsRelLC", r -> {
            if (AccountApi.owner("oid", r.p("oid")) == null) {
                r.reply(305, "请先登录", null);
                return;
            }
            if (!isBound(r.p("oid"))) bound().put(r.p("oid"));
            r.reply(200, "绑定成功", null);
        });
        // name, pwd, mob, isRel "Y": the account of the phone number, opened on its first login
        Backend.route("/qiqi/app/appInvestUserLogin", r -> {
            JSONObject w = PropertyApi.p().getJSONObject("wealth");
            JSONArray accounts = w.getJSONArray("accounts");
            JSONObject account = Backend.find(accounts, "mob", r.p("mob"));
            if (account == null && "Y".equals(r.p("isRel")) && r.p("mob") != null && r.p("pwd") != null) {
                account = new JSONObject().put("name", r.p("name")).put("mob", r.p("mob")).put("pwd", r.p("pwd"));
                accounts.put(account);
            }
            if (account == null || !account.getString("pwd").equals(r.p("pwd"))) {
                r.reply(401, "理财账户登录失败", null);
            } else {
                w.put("session", account.getString("mob"));
                r.reply(200, "登录成功", null);
            }
        });
        Backend.route("/app/template/home-page.html", r -> {
            JSONObject w = PropertyApi.p().getJSONObject("wealth");
            JSONObject a = Backend.find(w.getJSONArray("accounts"), "mob", w.getString("session"));
            String who = a == null ? "未登录理财账户" : "当前登录：" + a.optString("name") + "（" + a.getString("mob") + "）";
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>理财</title></head><body><h1>理财</h1><p>"
                    + who + "</p></body></html>";
            r.send(200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
        });
    }

    private static JSONArray bound() throws Exception {
        return PropertyApi.p().getJSONObject("wealth").getJSONArray("bound");
    }

    private static boolean isBound(String oid) throws Exception {
        for (int i = 0; i < bound().length(); i++) {
            if (bound().getString(i).equals(oid)) return true;
        }
        return false;
    }
}
