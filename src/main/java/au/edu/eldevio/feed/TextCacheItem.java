package au.edu.eldevio.feed;

/**
 * Stores text with an expiry date.
 */
class TextCacheItem {
	/**
	 * The string data thats been stored.
	 */
	public String data;
	
	/**
	 * When this has expired this time the Cache should be cleared.
	 */
	public long expires;
	
	/**
	 * Stores data with an expiry date.
	 * @param data
	 * @param expires
	 */
	public TextCacheItem(String data, long expires) {
		this.data = data;
		// Epoch milliseconds, compared against the current time by TextCache.
		this.expires = expires;
	}
}
