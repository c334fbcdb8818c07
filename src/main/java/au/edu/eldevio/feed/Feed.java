package au.edu.eldevio.feed;

import au.edu.eldevio.helper.StringHelper;

import java.io.IOException;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Base for a feed source: subclasses supply readEntries, and this class renders the result as Atom
 * or RSS text. The updated field belongs to the instance and is rewritten on every load, so it
 * reflects the most recent call; an Atom feed holds the instance from its load to its header.
 */
public abstract class Feed {
	/**
	 * The name of the feed.
	 */
	private String name;
	
	/**
	 * The name of the feed for URL's
	 */
	private String linkName;
	
	/**
	 * A short introduction to what this feed is for.
	 */
	private String subtitle;
	
	/**
	 * The URL of the website that is powering this feed.
	 */
	private String website;
	
	/**
	 * When the feed was last updated.
	 */
	private Date updated = new Date();
	
	/**
	 * Set to the number of milliseconds to cache the response for.
	 */
	private long cacheTime;

	/**
	 * The thread safe DateTimeFormatter for how an RSS feed displays the date (RFC 822).
	 */
	private static final DateTimeFormatter rssFormat = DateTimeFormatter.ofPattern(
			"EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).withZone(ZoneId.systemDefault());

	/**
	 * The thread safe DateTimeFormatter for how an Atom feed displays the date (RFC 3339).
	 */
	private static final DateTimeFormatter atomFormat = DateTimeFormatter.ofPattern(
			"yyyy-MM-dd'T'HH:mm:ssXXX").withZone(ZoneId.systemDefault());

	/**
	 * Gets all the entries on the feed. subject can contain any of the search
	 * terms that the feed is designed for.
	 *
	 * @param subject
	 * @return The loaded entries.
	 * @throws IOException
	 */
	public List<FeedEntry> getEntries(String subject) throws IOException {
		// Goes through loadEntries rather than readEntries, so the feed's updated time is
		// refreshed even when only the list is wanted.
		return loadEntries(subject);
	}

	/**
	 * Gets the results on the feed as a plain text document.
	 *
	 * @param subject
	 * @return An Atom feed
	 * @throws IOException
	 */
	public synchronized String getAtomFeed(String subject) throws IOException {
		StringBuffer out = new StringBuffer();
		// Entries must be loaded before the header is written, because loadEntries sets the
		// updated time that the header prints.
		List<FeedEntry> entries = loadEntries(subject);
		out.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		out.append("<feed xmlns=\"http://www.w3.org/2005/Atom\">\n");
		out.append("\t<title>" + StringHelper.escapeHtml(name) + "</title>\n");
		out.append("\t<subtitle>" + StringHelper.escapeHtml(subtitle)
				+ "</subtitle>\n");
		out.append("\t<link>" + website + "</link>\n");
		out.append("\t<id>" + website + "/feed/" + linkName + "</id>\n");
		// This is the newest entry time from the load above; with no entries it is time zero.
		out.append("\t<updated>" + atomFormat.format(updated.toInstant()) + "</updated>\n");
		for (FeedEntry entry : entries) {
			out.append("\t<entry>\n");
			out.append("\t\t<id>" + StringHelper.escapeHtml(entry.id) + "</id>\n");
			out.append("\t\t<title type=\"text\">"
					+ StringHelper.escapeHtml(entry.title) + "</title>\n");
			out.append("\t\t<link>" + StringHelper.escapeHtml(entry.link) + "</link>\n");
			out.append("\t\t<updated>" + atomFormat.format(entry.updated.toInstant())
					+ "</updated>\n");
			out.append("\t\t<content type=\"html\">"
					+ StringHelper.escapeHtml(entry.content) + "</content>\n");
			out.append("\t</entry>\n");
		}
		out.append("</feed>\n");
		return out.toString();
	}

	/**
	 * Gets the results on the feed as a plain text document.
	 *
	 * @param subject
	 * @return An RSS feed
	 * @throws IOException
	 */
	public String getRssFeed(String subject) throws IOException {
		StringBuffer out = new StringBuffer();
		// RSS has no channel-level updated element here, but loading still refreshes the updated
		// field.
		List<FeedEntry> entries = loadEntries(subject);
		out.append("<rss xmlns:taxo=\"http://purl.org/rss/1.0/modules/taxonomy/\" xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" version=\"2.0\">\n");
		out.append("\t<channel>\n");
		out.append("\t\t<title>" + StringHelper.escapeHtml(name) + "</title>\n");
		out.append("\t\t<link>" + website + "</link>\n");
		out.append("\t\t<description>" + StringHelper.escapeHtml(subtitle)
				+ "</description>\n");
		out.append("\t\t<id>" + website + "/feed/" + linkName + "</id>\n");
		for (FeedEntry entry : entries) {
			out.append("\t\t<item>\n");
			out.append("\t\t\t<title>" + StringHelper.escapeHtml(entry.title)
					+ "</title>\n");
			out.append("\t\t\t<link>" + StringHelper.escapeHtml(entry.link) + "</link>\n");
			out.append("\t\t\t<description>"
					+ StringHelper.escapeHtml(entry.content)
					+ "</description>\n");
			out.append("\t\t\t<pubDate>" + rssFormat.format(entry.updated.toInstant())
					+ "</pubDate>\n");
			out.append("\t\t\t<guid>" + StringHelper.escapeHtml(entry.id) + "</guid>\n");
			out.append("\t\t</item>\n");
		}
		out.append("\t</channel>\n");
		out.append("</rss>\n");
		return out.toString();
	}

	/**
	 * Reads the entries from the feed and returns them.
	 * Should be implemented by classes extending Feed.
	 *
	 * @param subject
	 *            The search terms.
	 * @return entries from the feed
	 * @throws IOException
	 */
	protected abstract List<FeedEntry> readEntries(String subject) throws IOException;

	/**
	 * Loads the list of entries using {@link #readEntries(String)}.
	 * Also calculates the last updated time.
	 *
	 * @param subject
	 *            The search terms.
	 * @return The loaded entries.
	 * @throws IOException
	 */
	protected synchronized List<FeedEntry> loadEntries(String subject) throws IOException {
		// Starting at zero means an empty list sets the feed's updated time to zero. Every entry
		// must have a non-null updated date.
		long newest = 0;
		List<FeedEntry> entries = readEntries(subject);
		for(FeedEntry e : entries)
			if(e.updated.getTime() > newest) newest = e.updated.getTime();
		// Changes the existing Date in place instead of replacing it.
		updated.setTime(newest);
		return entries;
	}
	
	/**
	 * @return the name of the Feed
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @param name the name of the Feed to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the linkName of the Feed
	 */
	public String getLinkName() {
		return linkName;
	}

	/**
	 * @param linkName the linkName of the Feed to set
	 */
	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}

	/**
	 * @return the subtitle of the Feed
	 */
	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * @param subtitle the subtitle of the Feed to set
	 */
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	/**
	 * @return the website of the Feed
	 */
	public String getWebsite() {
		return website;
	}

	/**
	 * @param website the website of the Feed to set
	 */
	public void setWebsite(String website) {
		// Trailing slashes are removed so website + "/feed/" + linkName never holds a double
		// slash, e.g. "site//" becomes "site". A null website throws here.
		while (website.endsWith("/"))
			website = website.substring(0, website.length() - 1);
		this.website = website;
	}

	/**
	 * @return the cacheTime of the Feed
	 */
	public long getCacheTime() {
		return cacheTime;
	}

	/**
	 * @param time the cacheTime of the Feed to set
	 */
	public void setCacheTime(long time) {
		// Milliseconds; FeedManager hands this to TextCache, so zero means a cached copy is never
		// served.
		cacheTime = time;
	}
}
