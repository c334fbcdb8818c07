package au.edu.eldevio.feed;

import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

/**
 * Provides caching of strings.
 */
public abstract class TextCache {
	/**
	 * The list of items that are in the cache.
	 */
	private static Map<String,TextCacheItem> cache = new Hashtable<String,TextCacheItem>();
	
	/**
	 * Adds an item to the cache.
	 * @param uid
	 * @param result
	 * @param cacheTime - time to cache for, in milliseconds
	 */
	public static void set(String uid, String result, long cacheTime) {
		// Stores an absolute expiry in epoch milliseconds; a later set for the same uid replaces
		// the entry. Expired entries are dropped first, so unread keys do not pile up.
		long now = new Date().getTime();
		cache.values().removeIf(item -> item.expires <= now);
		cache.put(uid, new TextCacheItem(result, now+cacheTime));
	}
	
	/**
	 * Gets an items from the cache
	 * @param uid
	 * @return the item or null if it does not exist.
	 */
	public static String get(String uid) {
		TextCacheItem item = cache.get(uid);
		if(item != null) {
			// Expired entries are removed when looked up here, and by set.
			if(item.expires > new Date().getTime()) {
				return item.data;
			} else {
				cache.remove(uid);
			}
		}
		return null;
	}
}
