// Backend stand-in for tests and runs: the neighbours' board. It answers appFindAllMessageInfoList,
// appFindOneMessageInfoList, appAddThumbUp, appAddMessageComment, appAddReply, appMessageDelete and
// appAddMessageInfo from the topics under "neighbours" (stubs/backend/data/neighbours.json), and
// serves each topic's picture paths as stubs/backend/topic.png.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class NeighbourApi {

    /** Topics on one page of appFindAllMessageInfoList. */
    private static final int PAGE = 6;

    static void routes() {
        String base = "/property/app_and/";
        // ism Y: only oid's own topics, else all; newest first, page cpa (from 1) of tpa pages
        Backend.route(base + "appFindAllMessageInfoList", r -> {
            JSONArray all = topics(), shown = new JSONArray(), page = new JSONArray();
            for (int i = all.length() - 1; i >= 0; i--) {
                JSONObject t = all.getJSONObject(i);
                if (!"Y".equals(r.p("ism")) || t.getString("oId").equals(r.p("oid"))) shown.put(t);
            }
            int cpa = Integer.parseInt(r.p("cpa"));
            for (int i = (cpa - 1) * PAGE; i >= 0 && i < Math.min(cpa * PAGE, shown.length()); i++) {
                page.put(topic(shown.getJSONObject(i)));
            }
            r.ok(new JSONObject().put("tpa", (shown.length() + PAGE - 1) / PAGE).put("mList", page));
        });
        Backend.route(base + "appFindOneMessageInfoList", r -> {
            JSONObject t = find(r.p("mId"));
            if (t == null) r.reply(500, "话题不存在", null);
            else r.ok(new JSONObject().put("mList", topic(t)));
        });
        // one like per user and topic; data.pnum: the topic's likes
        Backend.route(base + "appAddThumbUp", r -> {
            JSONObject t = find(r.p("mId"));
            if (AccountApi.owner("oid", r.p("oid")) == null) r.reply(305, "请先登录账号！", null);
            else if (t == null) r.reply(500, "话题不存在", null);
            else if (has(t.getJSONArray("likes"), r.p("oid"))) r.reply(362, "您已点赞", null);
            else r.ok(new JSONObject().put("pnum", t.getJSONArray("likes").put(r.p("oid")).length()));
        });
        // JSON body: mId, oId (the topic's author), uId (the writer), cont
        Backend.route(base + "appAddMessageComment", r -> {
            JSONObject t = find(r.p("mId"));
            if (AccountApi.owner("oid", r.p("uId")) == null) r.reply(305, "请先登录账号！", null);
            else if (t == null || empty(r.p("cont"))) r.reply(500, "评论失败", null);
            else {
                t.getJSONArray("comments").put(new JSONObject().put("cId", next("cId")).put("oId", r.p("uId"))
                        .put("cont", r.p("cont")).put("ct", now()).put("replies", new JSONArray()));
                r.reply(200, "评论成功", null);
            }
        });
        // JSON body: cId (the comment answered), mId, oId, uId, cont
        Backend.route(base + "appAddReply", r -> {
            JSONObject t = find(r.p("mId")), c = t == null ? null : Backend.find(t.getJSONArray("comments"), "cId", r.p("cId"));
            if (AccountApi.owner("oid", r.p("uId")) == null) r.reply(305, "请先登录账号！", null);
            else if (c == null || empty(r.p("cont"))) r.reply(500, "回复失败", null);
            else {
                c.getJSONArray("replies").put(new JSONObject().put("rId", next("rId")).put("oId", r.p("uId"))
                        .put("cont", r.p("cont")).put("ct", now()));
                r.reply(200, "回复成功", null);
            }
        });
        // only the author deletes a topic
        Backend.route(base + "appMessageDelete", r -> {
            JSONArray all = topics();
            for (int i = 0; i < all.length(); i++) {
                JSONObject t = all.getJSONObject(i);
                if (String.valueOf(t.get("mId")).equals(r.p("mId")) && t.getString("oId").equals(r.p("oid"))) {
                    all.remove(i);
                    r.reply(200, "删除成功", null);
                    return;
                }
            }
            r.reply(500, "删除失败", null);
        });
        // form: oid, kind "1".."5", cont
        Backend.route(base + "appAddMessageInfo", r -> {
            String kind = String.valueOf(r.p("kind"));
            if (AccountApi.owner("oid", r.p("oid")) == null) r.reply(305, "请先登录账号！", null);
            else if (!kind.matches("[1-5]")) r.reply(500, "请选择类别", null);
            else if (empty(r.p("cont"))) r.reply(500, "请输入内容", null);
            else {
                topics().put(new JSONObject().put("mId", next("mId")).put("oId", r.p("oid")).put("kind", kind)
                        .put("reDa", now()).put("cont", r.p("cont")).put("pics", new JSONArray())
                        .put("likes", new JSONArray()).put("comments", new JSONArray()));
                r.reply(200, "发布成功", null);
            }
        });
        // a topic's pictures, the one placeholder image for each path a topic names
        Backend.route("/property/upload/topic/", r -> {
            JSONArray all = topics();
            for (int i = 0; i < all.length(); i++) {
                if (has(all.getJSONObject(i).getJSONArray("pics"), r.path)) {
                    r.send(200, "image/png", Files.readAllBytes(Paths.get("stubs/backend/topic.png")));
                    return;
                }
            }
            r.send(404, "text/plain", new byte[0]);
        });
    }

    private static JSONArray topics() throws Exception {
        return Backend.data.getJSONArray("neighbours");
    }

    private static JSONObject find(String mId) throws Exception {
        return Backend.find(topics(), "mId", mId);
    }

    /** One more than the largest id of that name among the topics, comments and replies. */
    private static long next(String id) throws Exception {
        long max = 0;
        for (Matcher m = Pattern.compile("\"" + id + "\":(\\d+)").matcher(topics().toString()); m.find(); ) {
            max = Math.max(max, Long.parseLong(m.group(1)));
        }
        return max + 1;
    }

    private static boolean has(JSONArray a, String s) throws Exception {
        for (int i = 0; i < a.length(); i++) if (a.getString(i).equals(s)) return true;
        return false;
    }

    /** A topic as the app reads it (model.Topic): counts, author's name and first picture worked out. */
    private static JSONObject topic(JSONObject t) throws Exception {
        Object mId = t.get("mId");
        JSONArray pics = t.getJSONArray("pics"), comments = t.getJSONArray("comments");
        JSONArray pList = new JSONArray(), cList = new JSONArray();
        for (int i = 0; i < pics.length(); i++) {
            pList.put(new JSONObject().put("mId", mId).put("pId", i + 1).put("pUrl", pics.get(i)));
        }
        for (int i = 0; i < comments.length(); i++) {
            JSONObject c = comments.getJSONObject(i);
            JSONArray replies = c.getJSONArray("replies"), rList = new JSONArray();
            for (int j = 0; j < replies.length(); j++) {
                JSONObject p = replies.getJSONObject(j);
                rList.put(new JSONObject().put("oId", Long.parseLong(p.getString("oId"))).put("cId", c.get("cId"))
                        .put("rId", p.get("rId")).put("mId", mId).put("cont", p.get("cont")).put("ct", p.get("ct")));
            }
            cList.put(new JSONObject().put("oId", Long.parseLong(c.getString("oId"))).put("cId", c.get("cId"))
                    .put("mId", mId).put("cont", c.get("cont")).put("nick", nick(c.getString("oId")))
                    .put("ct", c.get("ct")).put("rList", rList));
        }
        return new JSONObject().put("mId", mId).put("oId", Long.parseLong(t.getString("oId"))).put("kind", t.get("kind"))
                .put("reDa", t.get("reDa")).put("nick", nick(t.getString("oId"))).put("cont", t.get("cont"))
                .put("pNum", t.getJSONArray("likes").length()).put("cNum", comments.length())
                .put("pic", pList.optJSONObject(0)).put("pList", pList).put("cList", cList);
    }

    private static String nick(String oid) throws Exception {
        JSONObject o = AccountApi.owner("oid", oid);
        return o == null ? null : o.getString("name");
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }
}
