/*
 * Keeps a local set of favorited product ids for each user in "bellatro.db", plus a static flag
 * recording whether that set changed. addProducts and removeProducts raise the flag only when a
 * row is actually inserted or deleted. consumeDbUpdatedFlag returns the flag and resets it, so
 * each change is reported to one reader once. clearAll empties the table without touching the
 * flag.
 */
package com.quadavik.db;

import com.bellatro.client.android.db.AdapterBeanDao;
import com.bellatro.client.android.db.UserInfoBean;

public class ProductFavoriteLocaleTempStore extends UserInfoBean {

	public long myUid;

	public int productId;

	/**
	 * Shared by all callers in the process; it starts false and is set only by addProducts or
	 * removeProducts.
	 */
	private static boolean m_temp_local_product_favorite_db_is_updated = false;

	public ProductFavoriteLocaleTempStore() {
	}

	public ProductFavoriteLocaleTempStore(long myUid, int productId) {
		super();
		this.myUid = myUid;
		this.productId = productId;
	}

	/**
	 * 清空表格数据
	 */
	public static void clearAll() {
		AdapterBeanDao.deleteAll("bellatro.db", ProductFavoriteLocaleTempStore.class);
	}

	public static final void addProducts(long myUid, int... productIds) {

		// A uid of zero or less, or no ids, makes the call do nothing and leaves the flag as it
		// was.
		if (myUid <= 0 || productIds == null || productIds.length <= 0) {
			return;
		}

		for (int productId : productIds) {

			// 判断是否已存在
			ProductFavoriteLocaleTempStore favoriteLocalStore;
			favoriteLocalStore = AdapterBeanDao.queryOne("bellatro.db", ProductFavoriteLocaleTempStore.class,
					null, "myUid = ? AND productId = ?", new String[] { String.valueOf(myUid), String
							.valueOf(productId) }, null, null, null);

			// 若不存在，添加，若存在不做任何操作
			if (favoriteLocalStore == null) {
				long rowId;
				rowId = AdapterBeanDao.insert("bellatro.db", ProductFavoriteLocaleTempStore.class,
						new ProductFavoriteLocaleTempStore(myUid, productId).toContentValues());
				// Only a positive row id counts as an insert; products already stored are skipped
				// above, so re-adding a favorite doesn't raise the flag.
				if (rowId > 0) {

					/**
					 * 只有对更新操作才修改该状态标记
					 */
					m_temp_local_product_favorite_db_is_updated = true;
				}
			}

		}

	}

	public static final boolean isFavorite(long myUid, int productId) {

		ProductFavoriteLocaleTempStore favoriteLocalStore;
		favoriteLocalStore = AdapterBeanDao.queryOne("bellatro.db", ProductFavoriteLocaleTempStore.class,
				null, "myUid = ? AND productId = ?", new String[] { String.valueOf(myUid), String.valueOf(productId) },
				null, null, null);

		return favoriteLocalStore != null;
	}

	public static final void removeProducts(long myUid, int... productIds) {

		if (myUid <= 0 || productIds == null || productIds.length <= 0) {
			return;
		}

		for (int productId : productIds) {
			int affectedCount = AdapterBeanDao.delete("bellatro.db", ProductFavoriteLocaleTempStore.class,
					"myUid = ? AND productId = ?",
					new String[] { String.valueOf(myUid), String.valueOf(productId) });
			// Deleting an id that isn't stored affects zero rows and leaves the flag unchanged.
			if (affectedCount > 0) {

				/**
				 * 只有对更新操作才修改该状态标记
				 */
				m_temp_local_product_favorite_db_is_updated = true;
			}
		}

	}

	/**
	 * Read then reset: two calls in a row after one change return true, then false.
	 */
	public static final boolean consumeDbUpdatedFlag() {
		boolean flag = m_temp_local_product_favorite_db_is_updated;
		m_temp_local_product_favorite_db_is_updated = false;
		return flag;
	}

}
