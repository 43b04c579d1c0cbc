/*
 * Stores the signed-in user's cart in a per-user table of order.db through AdapterBeanDao; init
 * must run with the user id before any other call, because the table name is derived from it. Rows
 * are keyed by productId together with userBidId, so one product can have a row per bid. add
 * merges by that key, update and delete rewrite or remove the matching row, and groupByStore turns
 * the flat list from getCartProducts into the per-store lists ShoppingCartAdapter shows.
 */
package main.com.jiutong.order_lib.db;

import com.bellatro.client.android.db.AdapterBeanDao;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import main.com.jiutong.order_lib.adapter.bean.ShoppingCartProductBean;

/** The signed-in user's shopping cart, one row per product or quoted bid, in "order.db". */
public final class OrderDbHelper {
    private static final String DB = "order.db", KEY = "productId = ? AND userBidId = ?";
    /**
     * Zero until init runs; table() reads it on every call, so calling init with another user
     * moves all later reads and writes to that user's table.
     */
    private static long uid;

    public static void init(long userId) {
        uid = userId;
    }

    private static String table() {
        return AdapterBeanDao.getTableName(ShoppingCartProductBean.class, uid);
    }

    /**
     * Both ids become text for the selection arguments, in the same order as the placeholders of
     * KEY.
     */
    private static String[] key(ShoppingCartProductBean p) {
        return new String[]{String.valueOf(p.productId), String.valueOf(p.userBidId)};
    }

    /** Puts the product in the cart, or adds its quantity to the row already there. */
    public static void add(ShoppingCartProductBean p) {
        ShoppingCartProductBean old = AdapterBeanDao.queryFirst(DB, table(), ShoppingCartProductBean.class, null, KEY, key(p),
                null, null, null);
        if (old == null) {
            AdapterBeanDao.insertIntoTable(DB, table(), p.toContentValues());
        } else {
            // Example: 2 in the cart plus 3 added gives 5; the stored row's other fields are kept
            // and no stock cap applies here.
            old.orderQuantity += p.orderQuantity;
            update(old);
        }
    }

    public static void update(ShoppingCartProductBean p) {
        AdapterBeanDao.updateInTable(DB, table(), p.toContentValues(), KEY, key(p));
    }

    public static void delete(ShoppingCartProductBean p) {
        AdapterBeanDao.deleteRows(DB, table(), KEY, key(p));
    }

    /**
     * Matches on productId alone, so when several bids of one product are in the cart, one of
     * those rows is returned.
     */
    public static ShoppingCartProductBean findById(String productId) {
        return AdapterBeanDao.queryFirst(DB, table(), ShoppingCartProductBean.class, null, "productId = ?",
                new String[]{productId}, null, null, null);
    }

    public static ArrayList<ShoppingCartProductBean> getCartProducts() {
        // Sorted by _id, so groupByStore sees stores in the order of their rows' ids.
        return AdapterBeanDao.queryListInTable(DB, table(), ShoppingCartProductBean.class, null, null, null, null, null, "_id");
    }

    /** One list per store, in the order the stores first appear. */
    public static ArrayList<ArrayList<ShoppingCartProductBean>> groupByStore(ArrayList<ShoppingCartProductBean> products) {
        // LinkedHashMap keeps the order stores first appear in, and products keep their order
        // within a store. Example: products of stores A, B, A give [[A1, A3], [B2]].
        LinkedHashMap<Long, ArrayList<ShoppingCartProductBean>> stores = new LinkedHashMap<Long, ArrayList<ShoppingCartProductBean>>();
        for (ShoppingCartProductBean p : products) {
            if (!stores.containsKey(p.storeId)) {
                stores.put(p.storeId, new ArrayList<ShoppingCartProductBean>());
            }
            stores.get(p.storeId).add(p);
        }
        return new ArrayList<ArrayList<ShoppingCartProductBean>>(stores.values());
    }

    public static int getShoppingCartCount() {
        return AdapterBeanDao.countInTable(DB, table(), null, null);
    }

    public static int getCartCount() {
        return getShoppingCartCount();
    }
}
