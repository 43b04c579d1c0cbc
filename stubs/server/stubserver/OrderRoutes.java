// Stand-in for the app's backend server: delivery addresses, orders (list, detail, cancel, delete,
// pay, ship, receipt, refund, price change), cart check, wallet (balance, deal records, pay
// password, withdraw) and bank cards. Orders keep buyerUid/sellerUid; the seller's store is the
// seller's user row; a user's balance and pay password are in the "wallets" table.
package stubserver;

import static stubserver.StubServer.im;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the app's order, address, wallet and bank-card requests by registering named handlers on
 * the StubServer; each handler reads its parameters from the call, checks the signed-in user, and
 * reads or writes JSON rows in the server's tables (addresses, orders, orderMessages, logistics,
 * wallets, dealRecords, bankCards). Order lookups go through order, orders and mine, which fail
 * with 404 when the row does not belong to the caller. Status moves go through change: need first
 * checks the current status, then a log entry and an order message for the other party are stored.
 * credit changes a wallet balance and writes a deal record; it is used when receipt is confirmed,
 * when a refund is agreed and on withdrawal. createOrders stores each order before building its
 * orderCode from the id that storing gives it.
 */
class OrderRoutes {

    static void add(final StubServer s) {
        // ---- addresses ----
        s.route("getAddressList", c -> im(new JSONArray(addresses(s, c))));
        s.route("saveAddress", c -> {
            c.user();
            JSONObject a = new JSONObject().put("uid", c.uid);
            for (String k : new String[]{"name", "phone", "address", "postcode"}) a.put(k, c.p.optString(k));
            a.put("area", c.p.optInt("area"));
            if (c.p.optLong("id") > 0) a.put("id", mine(s, c, "addresses", "id", c.p.optLong("id")).getLong("id"));
            return im(s.put("addresses", a));
        });
        s.route("deleteAddress", c -> {
            JSONObject a = mine(s, c, "addresses", "id", c.p.optJSONObject("address").optLong("id"));
            remove(s, "addresses", a);
            return im(a);
        });

        // ---- orders ----
        s.route("getOrderList", c -> {
            int role = c.p.optInt("role"), status = c.p.optInt("status");
            String side = role == 0 ? "buyer" : "seller";
            ChatRoutes.read(s.select("orderMessages", m -> m.optLong("uid") == c.uid && m.optString("kind").startsWith(side)));
            JSONArray page = c.page(orders(s, c, role, o -> status == 0 || (status == 5
                    ? o.optInt("status") >= 5 && o.optInt("status") <= 7 : o.optInt("status") == status)));
            JSONArray list = new JSONArray();
            for (int i = 0; i < page.length(); i++) {
                JSONObject o = page.getJSONObject(i);
                list.put(summary(o).put("type", o.optInt("type")).put("refundAmount", refundAmount(o)));
            }
            return im(new JSONObject().put("data", list));
        });
        s.route("getOrderDetail", c -> {
            int role = c.p.optInt("role");
            JSONObject o = order(s, c, role);
            JSONObject other = s.find("users", "uid", o.optLong(role == 0 ? "sellerUid" : "buyerUid"));
            JSONObject d = summary(o).put("refundAmount", refundAmount(o)).put("orderCode", o.optString("orderCode"))
                    .put("memo", o.optString("memo")).putOpt("recepient", o.optJSONObject("recepient"))
                    .put("orderLogistics", o.optJSONArray("logistics") != null ? o.optJSONArray("logistics") : new JSONArray())
                    .put("orderTransactionLogs", o.optJSONArray("logs"));
            if (other != null) {
                d.put("linkUserid", other.optLong("uid")).put("linkAccount", other.optString("account"))
                        .put("linkman", other.optString("chineseName"));
            }
            return im(new JSONObject().put("data", d));
        });
        s.route("getCancelReasons", c -> im(new JSONObject().put("data",
                s.store.optJSONArray("cancelReasons") != null ? s.store.optJSONArray("cancelReasons") : new JSONArray())));
        s.route("cancelOrder", c -> im(change(s, order(s, c, 0), 1, 8).put("cancelReason", c.p.optString("reason"))));
        s.route("remindShipment", c -> {
            JSONObject o = order(s, c, 0);
            need(o, 2);
            return im(o.put("remindCount", o.optInt("remindCount") + 1));
        });
        s.route("confirmReceipt", c -> {
            JSONObject o = change(s, order(s, c, 0), 3, 4);
            credit(s, o.optLong("sellerUid"), o.optDouble("actualPayment"), "订单收入", o.optString("orderCode"));
            return im(o);
        });
        s.route("deleteOrder", c -> {
            int role = c.p.optInt("role");
            JSONObject o = order(s, c, role);
            if (o.optInt("status") != 4 && o.optInt("status") != 8) throw new StubServer.Failure(2, "该订单不能删除");
            return im(o.put(role == 0 ? "buyerDeleted" : "sellerDeleted", true));
        });
        s.route("updateOrderPrice", c -> {
            JSONObject o = order(s, c, 1);
            need(o, 1);
            double price = c.p.optDouble("price");
            if (price <= 0 || price < o.optDouble("postage")) throw new StubServer.Failure(2, "订单金额不正确");
            return im(o.put("actualPayment", price));
        });
        s.route("submitShipment", c -> {
            JSONObject o = change(s, order(s, c, 1), 2, 3);
            JSONObject l = new JSONObject().put("id", s.put("logistics", new JSONObject()).getLong("id"))
                    .put("deliveryNo", c.p.optString("deliveryNo")).put("voucherPics", pics(c));
            o.put("logistics", new JSONArray().put(l));
            return im(o);
        });
        s.route("updateShipment", c -> {
            for (JSONObject o : orders(s, c, 1, null)) {
                JSONArray ls = o.optJSONArray("logistics");
                for (int i = 0; ls != null && i < ls.length(); i++) {
                    JSONObject l = ls.getJSONObject(i);
                    if (l.optLong("id") == c.p.optLong("logisticsId")) {
                        return im(l.put("deliveryNo", c.p.optString("deliveryNo")).put("voucherPics", pics(c)));
                    }
                }
            }
            throw new StubServer.Failure(404, "发货记录不存在");
        });
        s.route("applyRefund", c -> {
            JSONObject o = order(s, c, 0);
            if (o.optInt("status") != 2 && o.optInt("status") != 3) throw new StubServer.Failure(2, "该订单不能退款");
            double amount = c.p.optDouble("price", 0);
            if (amount <= 0 || amount > o.optDouble("actualPayment")) throw new StubServer.Failure(2, "退款金额不正确");
            o.put("refund", new JSONObject().put("amount", c.p.optString("price")).put("refundType", c.p.optInt("type"))
                    .put("goodStatus", c.p.optInt("received")).put("reason", c.p.optString("reason"))
                    .put("voucherPicsList", c.p.optJSONArray("images") != null ? c.p.optJSONArray("images") : new JSONArray()));
            return im(change(s, o, o.optInt("status"), 5));
        });
        s.route("getRefundDetail", c -> {
            JSONObject o = order(s, c, -1);
            if (o.optJSONObject("refund") == null) throw new StubServer.Failure(404, "没有退款申请");
            return im(new JSONObject().put("data", o.getJSONObject("refund")));
        });
        s.route("agreeRefund", c -> {
            JSONObject o = change(s, order(s, c, 1), 5, 6);
            credit(s, o.optLong("buyerUid"), o.getJSONObject("refund").optDouble("amount"), "退款", o.optString("orderCode"));
            return im(o);
        });
        s.route("createOrders", c -> {
            JSONObject buyer = c.user();
            JSONObject r = mine(s, c, "addresses", "id", c.p.optLong("recepientID"));
            JSONArray stores = c.p.optJSONArray("stores"), made = new JSONArray();
            for (int i = 0; stores != null && i < stores.length(); i++) {
                JSONObject st = stores.getJSONObject(i);
                JSONObject seller = AccountRoutes.user(s, st.optLong("storeID"));
                JSONArray items = st.optJSONArray("products");
                double sum = st.optDouble("postage", 0);
                for (int j = 0; j < items.length(); j++) {
                    sum += items.getJSONObject(j).optDouble("qPrice") * items.getJSONObject(j).optInt("quantity");
                }
                JSONObject o = new JSONObject().put("buyerUid", buyer.getLong("uid")).put("sellerUid", seller.getLong("uid"))
                        .put("storeTitle", seller.optString("company")).put("items", items).put("type", 0)
                        .put("postage", st.optDouble("postage", 0)).put("actualPayment", sum).put("memo", st.optString("memo"))
                        .put("recepient", new JSONObject().put("name", r.optString("name")).put("mobile", r.optString("phone"))
                                .put("areaID", r.optInt("area")).put("detail", r.optString("address")))
                        .put("logs", new JSONArray()).put("status", 0);
                s.put("orders", o);
                o.put("orderCode", String.format("%08d", o.getLong("id")));
                change(s, o, 0, 1);
                made.put(new JSONObject().put("orderID", o.getLong("id")).put("orderCode", o.optString("orderCode"))
                        .put("createDT", o.optString("createDT")).put("actualPayment", sum)
                        .put("store", new JSONObject().put("logo", seller.optString("avatar")).put("name", seller.optString("chineseName"))
                                .put("areaID", seller.optInt("areaID")).put("storeAddress", seller.optString("city"))
                                .put("storeName", seller.optString("company")).put("userAccount", seller.optString("account"))));
            }
            return im(new JSONObject().put("orders", made));
        });
        s.route("payOrders", c -> {
            // The payment SDK's answer must say paid (resultStatus 9000); nothing else pays an order.
            if (!c.p.optString("payResult").contains("resultStatus={9000}")) throw new StubServer.Failure(3, "支付未完成");
            JSONArray ids = c.p.optJSONArray("orderIDs"), paid = new JSONArray();
            for (int i = 0; ids != null && i < ids.length(); i++) {
                c.p.put("orderKey", ids.get(i));
                paid.put(change(s, order(s, c, 0), 1, 2));
            }
            return im(paid);
        });
        s.route("getSellerCenterInfo", c -> {
            JSONObject d = new JSONObject().put("balance", wallet(s, c.user().getLong("uid")).optDouble("balance", 0));
            String[] keys = {"noPayOrderListCount", "payWaitDeliveryOrderListCount", "waitGoodsReceiptOrderListCount",
                    "finishedOrderCount", "applicationRefundOrderListCount"};
            double total = 0;
            for (int st = 1; st <= 5; st++) {
                final int want = st;
                List<JSONObject> rows = orders(s, c, 1, o -> o.optInt("status") == want);
                d.put(keys[st - 1], rows.size());
                for (JSONObject o : rows) total += want == 4 ? o.optDouble("actualPayment") : 0;
            }
            return im(d.put("finishedOrderTotalPrice", total));
        });
        s.route("checkShoppingCart", c -> {
            JSONArray items = c.p.optJSONArray("items"), out = new JSONArray();
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject it = items.getJSONObject(i);
                JSONObject r = new JSONObject().put("productID", it.optLong("productID")).put("userBidID", it.optLong("userBidID"));
                JSONObject p = it.optLong("productID") > 0 ? s.find("products", "id", it.optLong("productID")) : null;
                JSONObject b = it.optLong("userBidID") > 0 ? s.find("bids", "id", it.optLong("userBidID")) : null;
                if (p != null) r.put("qPrice", p.optDouble("price")).put("productDetail", p);
                else if (b != null) r.put("qPrice", b.optDouble("price")).put("bidDetail", b);
                else r.put("qPrice", it.optDouble("qPrice"));
                out.put(r);
            }
            return im(new JSONObject().put("orderArr", out));
        });

        s.route("uploadImage", c -> {
            c.user();
            return im(new JSONObject().put("url", s.putFile(Base64.getMimeDecoder().decode(c.p.optString("image")), "jpg")));
        });

        // ---- wallet and bank cards ----
        s.route("getBalance", c -> im(new JSONObject().put("balance", wallet(s, c.user().getLong("uid")).optDouble("balance", 0))));
        s.route("getDealRecords", c -> {
            c.user();
            List<JSONObject> rows = s.select("dealRecords", r -> r.optLong("uid") == c.uid);
            Collections.reverse(rows);
            return im(c.page(rows));
        });
        s.route("checkPassword", c -> {
            String pw = wallet(s, c.user().getLong("uid")).optString("payPassword");
            if (pw.isEmpty() || !pw.equals(c.p.optString("password"))) throw new StubServer.Failure(4, "支付密码错误");
            return im(new JSONObject());
        });
        s.route("setPassword", c -> {
            if (!c.p.optString("password").matches("\\d{6}")) throw new StubServer.Failure(4, "请设置6位数字密码");
            wallet(s, c.user().getLong("uid")).put("payPassword", c.p.optString("password"));
            return im(new JSONObject());
        });
        s.route("withdraw", c -> {
            JSONObject u = wallet(s, c.user().getLong("uid"));
            JSONObject card = mine(s, c, "bankCards", "id", c.p.optLong("bankCardID"));
            double amount = c.p.optDouble("amount", 0), fee = amount * s.store.optDouble("withdrawFee", 0);
            if (fee > 0 && fee < 2) fee = 2;
            if (amount <= 0 || amount + fee > u.optDouble("balance", 0)) throw new StubServer.Failure(5, "余额不足");
            credit(s, c.uid, -(amount + fee), "提现", card.optString("bankTitle"));
            return im(new JSONObject().put("balance", u.optDouble("balance")));
        });
        s.route("getBankCardTypes", c -> im(s.table("bankTypes")));
        s.route("getMyBankCards", c -> {
            c.user();
            JSONArray out = new JSONArray();
            for (JSONObject b : s.select("bankCards", r -> r.optLong("uid") == c.uid)) {
                out.put(new JSONObject(b.toString()).put("bankCardID", b.getLong("id")));
            }
            return im(out);
        });
        s.route("addBankCard", c -> {
            c.user();
            JSONObject t = s.find("bankTypes", "bankType", c.p.optString("bankType"));
            if (t == null) throw new StubServer.Failure(2, "请选择银行");
            if (c.p.optString("cardNo").length() < 15) throw new StubServer.Failure(2, "银行卡号不合法");
            JSONObject b = new JSONObject().put("uid", c.uid).put("bankType", t.optInt("bankType"))
                    .put("bankTitle", t.optString("title")).put("logo", t.optString("logo"));
            for (String k : new String[]{"cardNo", "name", "province", "city"}) b.put(k, c.p.optString(k));
            b.put("mobile", c.p.optString("phone")).put("identityNumber", c.p.optString("idCard"));
            return im(s.put("bankCards", b));
        });
        s.route("unbindBankCard", c -> {
            JSONObject b = mine(s, c, "bankCards", "id", c.p.optLong("cardId"));
            remove(s, "bankCards", b);
            return im(b);
        });
    }

    static List<JSONObject> addresses(StubServer s, Call c) throws Exception {
        c.user();
        return s.select("addresses", a -> a.optLong("uid") == c.uid);
    }

    /** A row of the signed-in user's, or a failure. */
    static JSONObject mine(StubServer s, Call c, String table, String key, long id) throws Exception {
        c.user();
        JSONObject r = s.find(table, key, id);
        if (r == null || r.optLong("uid") != c.uid) throw new StubServer.Failure(404, "记录不存在");
        return r;
    }

    static void remove(StubServer s, String table, JSONObject row) throws JSONException {
        JSONArray t = s.table(table);
        for (int i = 0; i < t.length(); i++) if (t.get(i) == row) t.remove(i);
    }

    /** The user's orders as buyer (role 0) or seller (role 1), newest first, without deleted ones. */
    static List<JSONObject> orders(StubServer s, Call c, int role, Predicate<JSONObject> f) throws Exception {
        c.user();
        String side = role == 0 ? "buyer" : "seller";
        List<JSONObject> rows = s.select("orders", o -> o.optLong(side + "Uid") == c.uid && !o.optBoolean(side + "Deleted")
                && (f == null || f.test(o)));
        Collections.reverse(rows);
        return rows;
    }

    /** The order "orderKey" of the user as buyer (0), seller (1) or either (-1). */
    static JSONObject order(StubServer s, Call c, int role) throws Exception {
        c.user();
        JSONObject o = s.find("orders", "id", c.p.optString("orderKey"));
        if (o == null || !((role != 1 && o.optLong("buyerUid") == c.uid) || (role != 0 && o.optLong("sellerUid") == c.uid))) {
            throw new StubServer.Failure(404, "订单不存在");
        }
        return o;
    }

    static void need(JSONObject o, int status) throws Exception {
        if (o.optInt("status") != status) throw new StubServer.Failure(2, "订单状态已变化");
    }

    /**
     * The order message each new status (1 to 8) sends to the other party: msgType (odd: to the buyer), the
     * list of the message centre it counts in, the text.
     */
    static final String[][] MESSAGES = {{"10", "sellerOrder", "您有新的订单"}, {"12", "sellerPay", "买家已付款，请尽快发货"},
            {"11", "buyerOrder", "您的订单已发货"}, {"14", "sellerDelivery", "买家已确认收货"}, {"16", "sellerRefund", "买家申请退款"},
            {"13", "buyerService", "卖家已同意退款"}, {"15", "buyerService", "卖家已拒绝退款"}, {"18", "sellerOrder", "买家已取消订单"}};

    /** Moves the order from one status to the next, logs it and tells the other party by an order message. */
    static JSONObject change(StubServer s, JSONObject o, int from, int to) throws Exception {
        need(o, from);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        if (to == 1) o.put("createDT", now);
        if (o.optJSONArray("logs") == null) o.put("logs", new JSONArray());
        o.getJSONArray("logs").put(new JSONObject().put("status", to).put("createDT", now));
        String[] m = MESSAGES[to - 1];
        s.put("orderMessages", new JSONObject().put("uid", o.optLong(Integer.parseInt(m[0]) % 2 == 1 ? "buyerUid" : "sellerUid"))
                .put("orderId", o.getLong("id")).put("msgType", Integer.parseInt(m[0])).put("kind", m[1])
                .put("content", m[2] + "（订单号" + o.optString("orderCode") + "）").put("createTime", System.currentTimeMillis()));
        return o.put("status", to);
    }

    /** Adds money to a user's wallet (negative takes it) and writes a deal record. */
    static void credit(StubServer s, long uid, double amount, String name, String desc) throws Exception {
        JSONObject u = wallet(s, AccountRoutes.user(s, uid).getLong("uid"));
        u.put("balance", u.optDouble("balance", 0) + amount);
        s.put("dealRecords", new JSONObject().put("uid", uid).put("name", name).put("desc", desc).put("charge", amount)
                .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())).put("promoteOrderType", 0).put("status", 1));
    }

    /** The user's wallet row (balance, pay password), made on first use. */
    static JSONObject wallet(StubServer s, long uid) throws JSONException {
        JSONObject w = s.find("wallets", "uid", uid);
        return w != null ? w : s.put("wallets", new JSONObject().put("uid", uid).put("balance", 0));
    }

    static JSONObject summary(JSONObject o) throws JSONException {
        JSONArray items = o.optJSONArray("items");
        int count = 0;
        for (int i = 0; items != null && i < items.length(); i++) count += items.getJSONObject(i).optInt("quantity");
        return new JSONObject().put("orderID", o.getLong("id")).put("storeTitle", o.optString("storeTitle"))
                .put("status", o.optInt("status")).put("productCount", count).put("actualPayment", o.optDouble("actualPayment"))
                .put("postage", o.optDouble("postage")).put("orderDetailList", items != null ? items : new JSONArray());
    }

    static String refundAmount(JSONObject o) {
        return o.optJSONObject("refund") != null ? o.optJSONObject("refund").optString("amount") : "";
    }

    /** The pictures of the request: Base64 images are kept as given, URLs too. */
    static JSONArray pics(Call c) {
        return c.p.optJSONArray("pics") != null ? c.p.optJSONArray("pics") : new JSONArray();
    }
}
