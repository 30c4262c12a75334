// Backend stand-in for tests and runs: the account calls (login, mobileCode, register,
// findAccount, findPwd, upPassword, appLogout, appFindOwner) on the shared "owners" records,
// whose password is kept as the lowercase MD5 hex that the app sends.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

final class AccountApi {

    private static final String[] PROFILE = {"oiId", "pn", "sx", "oid", "bth", "em", "hob", "nm"};

    static void routes() {
        String base = "/property/app_and/";
        // name: the phone number or the user name; pwd: MD5 of the password; msg "oid,phone,name"
        Backend.route(base + "login", r -> {
            JSONObject o = owner("pn", r.p("name"));
            if (o == null) o = owner("name", r.p("name"));
            if (o == null || !o.getString("pwd").equals(r.p("pwd"))) {
                r.reply(336, "用户名或密码错误", null);
            } else {
                r.reply(200, o.getString("oid") + "," + o.getString("pn") + "," + o.getString("name"), null);
            }
        });
        // type 1: to register a new phone; type 2: to a registered phone (password change or reset)
        Backend.route(base + "mobileCode", r -> {
            boolean known = owner("pn", r.p("pn")) != null;
            if ("1".equals(r.p("type")) && known) {
                r.reply(302, "此手机号已经注册过", null);
            } else if (!"1".equals(r.p("type")) && !known) {
                r.reply(304, "该手机号未注册", null);
            } else {
                Backend.sendCode(r.p("pn"));
                r.reply(200, "发送成功", null);
            }
        });
        Backend.route(base + "register", r -> {
            if (owner("name", r.p("name")) != null) {
                r.reply(301, "此用户已存在", null);
            } else if (owner("pn", r.p("pn")) != null) {
                r.reply(302, "该手机号已注册", null);
            } else if (!Backend.checkCode(r.p("pn"), r.p("mcde"))) {
                r.reply(303, "验证码错误", null);
            } else {
                JSONArray owners = Backend.data.getJSONArray("owners");
                String oid = String.valueOf(owners.length() + 1);
                owners.put(new JSONObject().put("oid", oid).put("oiId", oid).put("name", r.p("name"))
                        .put("pn", r.p("pn")).put("pwd", r.p("pwd")));
                r.reply(200, "注册成功", null);
            }
        });
        // the phone number of a user name, in msg
        Backend.route(base + "findAccount", r -> {
            JSONObject o = owner("name", r.p("name"));
            if (o == null) r.reply(304, "此用户不存在", null);
            else r.reply(200, o.getString("pn"), null);
        });
        Backend.route(base + "findPwd", r -> {
            JSONObject o = owner("pn", r.p("pn"));
            String name = r.p("name");
            if (o == null || name != null && !name.isEmpty() && !name.equals(o.getString("name"))) {
                r.reply(304, "此用户不存在", null);
            } else if (!Backend.checkCode(r.p("pn"), r.p("mcde"))) {
                r.reply(303, "验证码错误", null);
            } else {
                o.put("pwd", r.p("pwd"));
                r.reply(200, "修改成功", null);
            }
        });
        Backend.route(base + "upPassword", r -> {
            JSONObject o = owner("oid", r.p("oid"));
            if (o == null) {
                r.reply(305, "请先登录", null);
            } else if (!Backend.checkCode(o.getString("pn"), r.p("code"))) {
                r.reply(303, "验证码错误", null);
            } else if (!o.getString("pwd").equals(r.p("pwd"))) {
                r.reply(336, "原密码错误", null);
            } else {
                o.put("pwd", r.p("npwd"));
                r.reply(200, "修改成功", null);
            }
        });
        Backend.route(base + "appLogout", r -> {
            if (owner("oid", r.p("oid")) == null) r.reply(335, "未登录", null);
            else r.reply(200, "已退出", null);
        });
        // the owner's profile; a field never set is null
        Backend.route(base + "appFindOwner", r -> {
            JSONObject o = owner("oid", r.p("oid"));
            if (o == null) {
                r.reply(305, "请先登录", null);
                return;
            }
            JSONObject data = new JSONObject();
            for (String k : PROFILE) data.put(k, o.opt(k) == null ? JSONObject.NULL : o.get(k));
            r.ok(data);
        });
    }

    /** The owner whose field {@code key} is {@code value}, or null. */
    static JSONObject owner(String key, String value) throws Exception {
        return Backend.find(Backend.data.getJSONArray("owners"), key, value);
    }
}
