package main.com.jiutong.order_lib.db;

import com.bellatro.client.android.db.AdapterBeanDao;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import main.com.jiutong.order_lib.adapter.bean.ShoppingCartProductBean;

/** The signed-in user's shopping cart, kept in the local "order.db" (one table per user). */
public final class OrderDbHelper {

    private static final String DB = "order.db";
    private static long uid;

    public static void init(long userId) {
        uid = userId;
    }

    private static String table() {
        return AdapterBeanDao.getTableName(ShoppingCartProductBean.class, uid);
    }

    private static final String KEY = "productId = ? AND userBidId = ?";

    private static String[] key(ShoppingCartProductBean p) {
        return new String[] { String.valueOf(p.productId), String.valueOf(p.userBidId) };
    }

    /** Saves the row of that product (bid), adding it when the cart has none. */
    public static synchronized void update(ShoppingCartProductBean p) {
        if (AdapterBeanDao.updateInTable(DB, table(), p.toContentValues(), KEY, key(p)) == 0) {
            AdapterBeanDao.insertIntoTable(DB, table(), p.toContentValues());
        }
    }

    /** Puts a product in the cart; one already there gets the quantity added. */
    public static synchronized void add(ShoppingCartProductBean p) {
        ShoppingCartProductBean old = AdapterBeanDao.queryFirst(DB, table(), ShoppingCartProductBean.class, null, KEY, key(p),
                null, null, null);
        if (old != null) {
            p.orderQuantity += old.orderQuantity;
        }
        update(p);
    }

    public static synchronized void delete(ShoppingCartProductBean p) {
        AdapterBeanDao.deleteRows(DB, table(), KEY, key(p));
    }

    public static ShoppingCartProductBean findById(String productId) {
        return AdapterBeanDao.queryFirst(DB, table(), ShoppingCartProductBean.class, null, "productId = ?",
                new String[] { productId }, null, null, null);
    }

    public static ArrayList<ShoppingCartProductBean> getCartProducts() {
        return AdapterBeanDao.queryListInTable(DB, table(), ShoppingCartProductBean.class, null, null, null, null, null, "_id");
    }

    /** One list per store, in the order the stores first appear. */
    public static ArrayList<ArrayList<ShoppingCartProductBean>> groupByStore(ArrayList<ShoppingCartProductBean> products) {
        LinkedHashMap<Long, ArrayList<ShoppingCartProductBean>> stores = new LinkedHashMap<Long, ArrayList<ShoppingCartProductBean>>();
        for (ShoppingCartProductBean p : products) {
            if (!stores.containsKey(p.storeId)) stores.put(p.storeId, new ArrayList<ShoppingCartProductBean>());
            stores.get(p.storeId).add(p);
        }
        return new ArrayList<ArrayList<ShoppingCartProductBean>>(stores.values());
    }

    /** How many products the cart holds. */
    public static int getShoppingCartCount() {
        return AdapterBeanDao.countRows(DB, table(), null, null);
    }

    public static int getCartCount() {
        return getShoppingCartCount();
    }
}
