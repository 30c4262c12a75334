// Backend stand-in for tests and runs: the supermarket's goods and cart calls (appGetProductType,
// appShowProductTypeList, appFindAllProductInfoList, appFindProductListByNameOrType,
// appFindByProductId, calProNumFromShopCart, appAddProToShopCart, appShowShopCartProductList,
// appUpdateProNumFromShopCart, appDelProFromShopCart, appDelAllProFromShopCart) and the goods
// pictures (/property/upload/goods/<pId>.png, the placeholder stubs/backend/goods.png). Its orders,
// payments and delivery addresses are in MarketOrderApi. State: data/market.json's "market".
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;

import static backend.Backend.find;

/**
 * Registers each call under /property/app_and/ through on(), then adds the goods-picture route and
 * MarketOrderApi's calls. Handlers read and change the shared "market" object of Backend.data.
 * Goods and types are looked up with Backend.find, which compares values as text, and an owner's
 * cart is created empty the first time its oid is asked for. Cart calls first pass owner(), which
 * answers 305 and stops the handler when the oid is unknown. Goods go out through view(), which
 * copies the record and adds its picture objects and its third-level type's name. Lists are split
 * by page(), whose page size comes from the data.
 */
final class MarketApi {

    static void routes() {
        on("appGetProductType", r -> {
            JSONArray out = new JSONArray();
            JSONArray types = m().getJSONArray("types");
            for (int i = 0; i < types.length(); i++) {
                JSONObject t = types.getJSONObject(i);
                out.put(new JSONObject().put("ptId", t.getLong("ptId")).put("pn", t.getString("pn")));
            }
            r.ok(out);
        });
        // the second-level types of one category, each with its third-level types and their pictures
        on("appShowProductTypeList", r -> {
            JSONObject type = find(m().getJSONArray("types"), "ptId", r.p("tid"));
            if (type == null) {
                r.reply(390, "没有此分类", null);
                return;
            }
            JSONArray two = new JSONArray(type.getJSONArray("two").toString());
            for (int i = 0; i < two.length(); i++) {
                JSONArray thr = two.getJSONObject(i).optJSONArray("thr");
                for (int j = 0; thr != null && j < thr.length(); j++) {
                    JSONObject t = thr.getJSONObject(j);
                    t.put("pic", t.has("pic") ? pic(t.getLong("pic"), t.getLong("ptId")) : JSONObject.NULL);
                }
            }
            r.ok(new JSONObject().put("two", two));
        });
        on("appFindAllProductInfoList", r -> r.ok(page(goods(r.p("tid"), null), r.p("cpa"), "plist")));
        on("appFindProductListByNameOrType", r -> r.ok(page(goods(r.p("tid"), r.p("name")), r.p("cpa"), "plist")));
        on("appFindByProductId", r -> {
            JSONObject g = find(m().getJSONArray("goods"), "pid", r.p("pid"));
            if (g == null) r.reply(390, "商品不存在", null);
            else r.ok(view(g));
        });

        // the cart of an owner: [{pid, num}]
        on("calProNumFromShopCart", r -> {
            if (!owner(r.p("oid"), r)) return;
            int n = 0;
            JSONArray cart = cart(r.p("oid"));
            for (int i = 0; i < cart.length(); i++) n += cart.getJSONObject(i).getInt("num");
            r.ok(n);
        });
        on("appAddProToShopCart", r -> {
            if (!owner(r.p("oid"), r)) return;
            JSONObject g = find(m().getJSONArray("goods"), "pid", r.p("pid"));
            if (g == null) {
                r.reply(390, "商品不存在", null);
                return;
            }
            JSONArray cart = cart(r.p("oid"));
            JSONObject line = find(cart, "pid", r.p("pid"));
            int num = (line == null ? 0 : line.getInt("num")) + Integer.parseInt(r.p("num"));
            if (num > g.getInt("surp")) {
                r.reply(390, "库存不足", null);
                return;
            }
            if (line == null) cart.put(line = new JSONObject().put("pid", g.getLong("pid")));
            line.put("num", num);
            r.reply(200, "已成功加入购物车", null);
        });
        on("appShowShopCartProductList", r -> {
            if (!owner(r.p("oid"), r)) return;
            JSONArray out = new JSONArray();
            JSONArray cart = cart(r.p("oid"));
            for (int i = 0; i < cart.length(); i++) {
                JSONObject line = cart.getJSONObject(i);
                out.put(view(find(m().getJSONArray("goods"), "pid", line.get("pid"))).put("num", line.getInt("num")));
            }
            r.ok(new JSONObject().put("sjson", out));
        });
        on("appUpdateProNumFromShopCart", r -> {
            if (!owner(r.p("oid"), r)) return;
            JSONObject line = find(cart(r.p("oid")), "pid", r.p("pid"));
            if (line == null) r.reply(390, "购物车中没有此商品", null);
            else r.ok(line.put("num", Integer.parseInt(r.p("num"))));
        });
        on("appDelProFromShopCart", r -> {
            if (!owner(r.p("oid"), r)) return;
            Backend.remove(cart(r.p("oid")), "pid", r.p("pid"));
            r.ok(null);
        });
        on("appDelAllProFromShopCart", r -> {
            if (!owner(r.p("oid"), r)) return;
            m().getJSONObject("carts").put(r.p("oid"), new JSONArray());
            r.ok(null);
        });

        // every goods and type picture is the one placeholder
        Backend.route("/property/upload/goods/", r -> r.send(r.path.matches("/property/upload/goods/\\d+\\.png") ? 200 : 404,
                "image/png", Files.readAllBytes(Paths.get("stubs/backend/goods.png"))));
        MarketOrderApi.routes();
    }

    static void on(String call, Backend.Call handler) {
        Backend.route("/property/app_and/" + call, handler);
    }

    static JSONObject m() throws Exception {
        return Backend.data.getJSONObject("market");
    }

    /** Whether oid is one of the owners; if not, answers 305 (the session is lost). */
    static boolean owner(String oid, Backend.Req r) throws Exception {
        if (AccountApi.owner("oid", oid) != null) return true;
        r.reply(305, "请先登录", null);
        return false;
    }

    static JSONArray cart(String oid) throws Exception {
        JSONObject carts = m().getJSONObject("carts");
        if (!carts.has(oid)) carts.put(oid, new JSONArray());
        return carts.getJSONArray(oid);
    }

    /** The price a buyer pays: the member price where there is one. */
    static double price(JSONObject g) throws Exception {
        return g.getDouble("vipp") != 0 ? g.getDouble("vipp") : g.getDouble("pri");
    }

    static JSONObject pic(long id, long of) throws Exception {
        return new JSONObject().put("pId", id).put("pUrl", "/property/upload/goods/" + id + ".png").put("mId", of)
                .put("ps", Files.size(Paths.get("stubs/backend/goods.png")) / 1024.0).put("pt", "png").put("ct", m().getString("picDate"));
    }

    /** A goods record as the app reads it: its pictures, the first as "pic", and its type's name. */
    static JSONObject view(JSONObject g) throws Exception {
        JSONObject v = new JSONObject(g.toString());
        JSONArray ids = g.getJSONArray("pics"), pics = new JSONArray();
        for (int i = 0; i < ids.length(); i++) pics.put(pic(ids.getLong(i), g.getLong("pid")));
        v.put("pics", pics).put("pic", pics.length() > 0 ? pics.get(0) : null);
        JSONArray types = m().getJSONArray("types");
        for (int i = 0; i < types.length(); i++) {
            JSONArray two = types.getJSONObject(i).getJSONArray("two");
            for (int j = 0; j < two.length(); j++) {
                JSONObject thr = two.getJSONObject(j).isNull("thr") ? null : find(two.getJSONObject(j).getJSONArray("thr"), "ptId", g.get("tid"));
                if (thr != null) v.put("tn", thr.getString("pn"));
            }
        }
        return v;
    }

    /** The goods of a type (an empty or missing tid: of all types) whose name holds the text. */
    private static JSONArray goods(String tid, String name) throws Exception {
        JSONArray all = m().getJSONArray("goods"), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject g = all.getJSONObject(i);
            if ((tid == null || tid.isEmpty() || tid.equals(g.getString("tid"))) && (name == null || g.getString("name").contains(name))) {
                out.put(view(g));
            }
        }
        return out;
    }

    /** Page cpa (from 1; missing: 1) of the list: {tpa: the number of pages, key: its rows}. */
    static JSONObject page(JSONArray all, String cpa, String key) throws Exception {
        int size = m().getInt("pageSize"), from = (cpa == null ? 0 : Integer.parseInt(cpa) - 1) * size;
        JSONArray rows = new JSONArray();
        for (int i = from; i < Math.min(all.length(), from + size); i++) rows.put(all.get(i));
        return new JSONObject().put("tpa", Math.max(1, (all.length() + size - 1) / size)).put(key, rows);
    }
}
