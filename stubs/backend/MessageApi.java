// Backend stand-in for tests and runs: the property's messages to all residents, the list
// (apptmes, newest first) and one message's text (getMesInfo), from data/messages.json.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class MessageApi {

    static void routes() {
        Backend.route("/property/app_and/apptmes", r -> {
            JSONArray all = Backend.data.getJSONArray("messages");
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < all.length(); i++) list.add(all.getJSONObject(i));
            list.sort((a, b) -> b.optString("st").compareTo(a.optString("st")));
            JSONArray data = new JSONArray();
            for (JSONObject m : list) data.put(new JSONObject().put("mid", m.getLong("mid")).put("cte", m.getString("cont")).put("st", m.getString("st")));
            r.ok(data);
        });
        Backend.route("/property/app_and/getMesInfo", r -> {
            JSONArray all = Backend.data.getJSONArray("messages");
            for (int i = 0; i < all.length(); i++) {
                JSONObject m = all.getJSONObject(i);
                if (String.valueOf(m.getLong("mid")).equals(r.p("mid"))) {
                    r.ok(new JSONObject().put("mid", m.getLong("mid")).put("cont", m.getString("cont")).put("st", m.getString("st")));
                    return;
                }
            }
            r.reply(407, "查询消息失败", null);
        });
    }
}
