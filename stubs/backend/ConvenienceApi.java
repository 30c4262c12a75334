// Backend stand-in for tests and runs: the convenience services' orders and their state machine
// (data/convenience.json): newOrder, getOrderList (a resident's or a provider's), getOrderDetail,
// cancelOrder, updateServiceProvider, updateOrderPrice, serviceFinish, serviceFinishCheckOK,
// appDeleteOrder, the payment calls appGetPayOrderNo and updatePayStatusByOrderNo (the merchant
// key, appGetMchntKey, is PayApi's), and the orders' pictures (upload/order/).
//
// An order goes wait_to_selected -> select_service_provider (a provider grabbed it: "offers" lists
// the providers who did) -> wait_price (the resident chose one: "provider_id") -> wait_pay (the
// provider quoted "deal_price") -> wait_service_finish (paid) -> wait_service_finish_check (the
// provider finished) -> order_close (the resident confirmed); up to wait_pay it may be cancelled
// (order_cancel).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

final class ConvenienceApi {

    private static final List<String> IN_PROCESS = Arrays.asList("wait_to_selected", "select_service_provider",
            "wait_price", "wait_pay", "wait_service_finish", "wait_service_finish_check");
    private static final List<String> CANCELLABLE = IN_PROCESS.subList(0, 4), NONE = Collections.emptyList();

    static void routes() {
        String order = "/property/order/", app = "/property/app_and/";
        Backend.route(order + "newOrder", r -> {
            String type = r.p("SERVICE_TYPE_ID");
            if (AccountApi.owner("oid", r.p("USER_ID")) == null || !c().getJSONObject("types").has(String.valueOf(type))) {
                result(r, false, "下单失败");
                return;
            }
            long id = c().getLong("next_id");
            c().put("next_id", id + 1);
            orders().put(new JSONObject().put("order_id", String.valueOf(id)).put("user_id", r.p("USER_ID")).put("type", type)
                    .put("status", "wait_to_selected").put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                    .put("gps", r.p("SERVICE_AREA_GPS")).put("address", r.p("SERVICE_AREA_DETAIL")).put("remark", r.p("ORDER_REMARK"))
                    .put("offers", new JSONArray()).put("provider_id", "").put("deal_price", "").put("items", new JSONArray()));
            result(r, true, new JSONObject().put("order_id", String.valueOf(id)));
        });
        // order_status_flag 0: in process, 1: finished; the resident's (user_id) or the provider's (provider_id,
        // with the orders it grabbed while the resident chooses)
        Backend.route(order + "getOrderList", r -> {
            boolean finished = "1".equals(r.p("order_status_flag"));
            String by = r.p("user_id") != null ? "user_id" : "provider_id", who = r.p(by);
            JSONArray data = new JSONArray();
            for (int i = orders().length() - 1; i >= 0; i--) {
                JSONObject o = orders().getJSONObject(i);
                boolean grabbed = by.equals("provider_id") && o.getString("status").equals("select_service_provider") && ProviderApi.offered(o, who);
                if ((o.getString(by).equals(who) || grabbed) && IN_PROCESS.contains(o.getString("status")) != finished) {
                    data.put(row(o));
                }
            }
            result(r, who != null, data);
        });
        Backend.route(order + "getOrderDetail", r -> {
            JSONObject o = find(r.p("orderID"));
            if (o == null) {
                result(r, false, "订单不存在");
                return;
            }
            JSONObject owner = AccountApi.owner("oid", o.getString("user_id")), p = provider(o.getString("provider_id"));
            JSONArray offers = new JSONArray();
            for (int i = 0; i < o.getJSONArray("offers").length(); i++) {
                JSONObject offer = provider(o.getJSONArray("offers").getString(i));
                offers.put(new JSONObject().put("serviceProviderName", offer.getString("name")).put("serviceProviderID", offer.getString("id")));
            }
            JSONObject d = row(o).put("deal_price", o.getString("deal_price"))
                    .put("user_phone", owner.getString("pn")).put("service_address", o.getString("gps") + " " + o.getString("address"))
                    .put("order_remark", o.getString("remark")).put("items", o.getJSONArray("items")).put("service_provider_list", offers);
            r.json(p == null ? d : d.put("service_phone", p.getString("phone")));
        });
        // the serviceProviderID that the resident's detail sends along is not needed: the order knows its provider
        Backend.route(order + "cancelOrder", r -> move(r, CANCELLABLE, "order_cancel", null));
        // the resident takes one of the providers who grabbed the order
        Backend.route(order + "updateServiceProvider", r -> {
            JSONObject o = find(r.p("orderID"));
            String id = r.p("serviceProviderID");
            boolean offered = false;
            for (int i = 0; o != null && i < o.getJSONArray("offers").length(); i++) offered |= o.getJSONArray("offers").getString(i).equals(id);
            move(r, offered ? Arrays.asList("select_service_provider") : NONE, "wait_price", x -> x.put("provider_id", id));
        });
        Backend.route(order + "updateOrderPrice", r -> {
            String price = r.p("dealPrice");
            boolean valid = price != null && price.matches("\\d+(\\.\\d*)?") && Double.parseDouble(price) > 0;
            move(r, valid ? Arrays.asList("wait_price") : NONE, "wait_pay", x -> x.put("deal_price", price));
        });
        Backend.route(order + "serviceFinish", r -> move(r, Arrays.asList("wait_service_finish"), "wait_service_finish_check", null));
        Backend.route(order + "serviceFinishCheckOK", r -> move(r, Arrays.asList("wait_service_finish_check"), "order_close", null));
        // a finished order leaves its owner's list
        Backend.route(app + "appDeleteOrder", r -> {
            JSONObject o = find(r.p("orid"));
            if (o == null || !o.getString("user_id").equals(r.p("oid")) || IN_PROCESS.contains(o.getString("status"))) {
                r.reply(201, "删除失败", null);
                return;
            }
            Backend.remove(orders(), "order_id", r.p("orid"));
            r.reply(200, "删除成功", null);
        });
        // a fresh payment number for an order waiting for payment
        Backend.route(app + "appGetPayOrderNo", r -> {
            JSONObject o = find(r.p("orid"));
            if (o == null || !"wait_pay".equals(o.getString("status"))) {
                r.reply(201, "订单不可支付", null);
                return;
            }
            String no = "CS" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.getString("order_id");
            o.put("pay_no", no);
            r.ok(new JSONObject().put("oNo", no));
        });
        // only Fuiou's "0000" is paid; any other answer leaves the order waiting for payment
        Backend.route(app + "updatePayStatusByOrderNo", r -> {
            for (int i = 0; i < orders().length(); i++) {
                JSONObject o = orders().getJSONObject(i);
                if (o.optString("pay_no").equals(r.p("odno")) && "wait_pay".equals(o.getString("status"))) {
                    boolean paid = "0000".equals(r.p("res"));
                    if (paid) o.put("status", "wait_service_finish");
                    r.reply(paid ? 200 : 201, paid ? "支付成功" : "支付未完成", null);
                    return;
                }
            }
            r.reply(201, "订单不存在", null);
        });
        // upload/order//<order id>/<file>: a picture that one of the order's items names
        Backend.route("/property/upload/order/", r -> {
            String[] parts = r.path.split("/");
            JSONObject o = find(parts[parts.length - 2]);
            String file = parts[parts.length - 1];
            boolean named = false;
            for (int i = 0; o != null && i < o.getJSONArray("items").length(); i++) {
                for (int n = 0; n < 4; n++) named |= o.getJSONArray("items").getJSONObject(i).optString("pic_" + n).equals(file);
            }
            if (!named) {
                r.send(404, "text/plain", new byte[0]);
                return;
            }
            r.send(200, "image/png", Files.readAllBytes(Paths.get("stubs/backend/data/convenience", file)));
        });
    }

    interface Change {
        void apply(JSONObject order) throws Exception;
    }

    /** Moves the order from one of the states to the next, answering result success or fail. */
    private static void move(Backend.Req r, List<String> from, String to, Change change) throws Exception {
        JSONObject o = find(r.p("orderID"));
        boolean ok = o != null && from.contains(o.getString("status"));
        if (ok) {
            if (change != null) change.apply(o);
            o.put("status", to);
        }
        result(r, ok, ok ? "操作成功" : "订单状态不允许此操作");
    }

    static void result(Backend.Req r, boolean ok, Object data) throws Exception {
        r.json(new JSONObject().put("result", ok ? "success" : "fail").put("data", data));
    }

    /** The fields every list and detail shows (the provider's lists too). */
    static JSONObject row(JSONObject o) throws Exception {
        JSONObject owner = AccountApi.owner("oid", o.getString("user_id")), p = provider(o.getString("provider_id"));
        return new JSONObject().put("order_id", o.getString("order_id")).put("order_status", o.getString("status"))
                .put("order_type", c().getJSONObject("types").getString(o.getString("type"))).put("create_time", o.getString("create_time"))
                .put("user_id", o.getString("user_id")).put("user_name", owner == null ? "" : owner.getString("name"))
                .put("service_provider", p == null ? "" : p.getString("name")).put("serviceAreaGPS", o.getString("gps"));
    }

    private static JSONObject c() throws Exception {
        return Backend.data.getJSONObject("convenience");
    }

    private static JSONArray orders() throws Exception {
        return c().getJSONArray("orders");
    }

    static JSONObject find(String id) throws Exception {
        return Backend.find(orders(), "order_id", id);
    }

    static JSONObject provider(String id) throws Exception {
        return Backend.find(c().getJSONArray("providers"), "id", id);
    }
}
