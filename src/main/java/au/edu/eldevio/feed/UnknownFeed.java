/*
 * Supplies the fallback feed used for unrecognised link names: a single entry linking to a
 * placeholder website, with the output cached for 60000 ms.
 */
package au.edu.eldevio.feed;

import au.edu.eldevio.helper.StringHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Ouputted when a feed link cannot be found.
 */
public class UnknownFeed extends Feed {
	public UnknownFeed() {
		setName("Unknown feed");
		setSubtitle("You are attempting to access an unknown feed.");
		setCacheTime(60000);
		setLinkName("UnknownFeed");
		setWebsite("http://unknown.com/");
	}

	@Override
	protected List<FeedEntry> readEntries(String subject) {
		List<FeedEntry> entries = new ArrayList<FeedEntry>();
		FeedEntry entry = new FeedEntry();
		entry.title = "Unknown feed";
		entry.updated = new Date();
		entry.content = "You have followed a link to an unknown feed";
		entry.id = getWebsite()+"/"+StringHelper.randomString(10);
		entry.link = getWebsite();
		entries.add(entry);
		return entries;
	}
}
