package au.edu.eldevio.feed;

import java.util.Date;

/**
 * One entry of a feed.
 */
public class FeedEntry {
	public String id;
	public String title;
	public String link;
	public String content;
	public Date updated;
}
