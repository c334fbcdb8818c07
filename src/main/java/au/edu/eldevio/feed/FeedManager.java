package au.edu.eldevio.feed;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Map;

/**
 * Keeps the registered feeds and writes their cached or generated output.
 */
public class FeedManager {
	/**
	 * A list of all the valid feeds.
	 */
	private static Map<String, Feed> feeds = new Hashtable<String, Feed>();
	
	/**
	 * A feed for if the use attempts to view an unknown feed.
	 */
	private static Feed unknownFeed = new UnknownFeed();
	
	/**
	 * Adds a new Feed so it can be viewed and updated.
	 * @param feed the Feed to add
	 */
	public static void registerFeed(Feed feed) {
		// Keyed by link name, so a second feed with the same link name replaces the first. The
		// link name must be set before registering.
		feeds.put(feed.getLinkName(), feed);
	}
	
	/**
	 * Removes a Feed if it exists.
	 * @param feed the feed to remove
	 */
	public static void unregisterFeed(Feed feed) {
		feeds.remove(feed.getLinkName());
	}
	
	/**
	 * Removes a Feed if it exists.
	 * @param linkName the name of the feed to remove
	 */
	public static void unregisterFeed(String linkName) {
		feeds.remove(linkName);
	}
	
	/**
	 * Writes the results from the feed linkName if it is cached or generates a feed for it.
	 * @param linkName - the name of the feed
	 * @param out - where to write to
	 * @throws IOException
	 */
	public static void writeFeedFor(String linkName, PrintWriter out) throws IOException {
		// A null subject shares its cache entry with an empty subject.
		writeFeedFor(linkName,null,out);
	}
	
	/**
	 * Writes the results from the feed linkName if it is cached or generates a feed for it.
	 * @param linkName - the name of the feed
	 * @param out - where to write to
	 * @throws IOException
	 */
	public static void writeFeedFor(String linkName,String subject, PrintWriter out) throws IOException {
		boolean atom = true;
		// The suffix picks the format: ".rss" gives RSS, and ".xml" or no suffix gives Atom.
		// Either suffix is stripped before lookup, e.g. "news.rss" looks up "news".
		if(linkName.endsWith(".rss")) {
			atom = false;
			linkName = linkName.substring(0,linkName.length()-4);
		} else if(linkName.endsWith(".xml")) {
			linkName = linkName.substring(0,linkName.length()-4);
		}
		// One cache entry per feed, format and subject, e.g. "news-rss-maths".
		String uid = linkName + (atom ? "-atom-" : "-rss-") + (subject != null ? subject : "");
		String cachedResult = TextCache.get(uid);
		if(cachedResult != null) {
			out.append(cachedResult);
			return;
		}
		// Unknown names render the UnknownFeed, cached under the requested name for that feed's
		// cache time.
		Feed feed = null;
		if(feeds.containsKey(linkName)) feed = feeds.get(linkName);
		else feed = unknownFeed;
		String result;
		if(atom) {
			result = feed.getAtomFeed(subject);
		} else {
			result = feed.getRssFeed(subject);
		}
		TextCache.set(uid, result, feed.getCacheTime());
		out.append(result);
	}
}
