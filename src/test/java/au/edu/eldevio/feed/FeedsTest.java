/*
 * Drives feed output through a running test application and through Feed's rendering methods
 * directly. A small Feed subclass registers itself under a link name and counts how often its
 * entries are read, so the tests can tell cached answers from fresh reads for each format and
 * subject. Further tests cover the unknown-feed page, escaping of links, and RSS rendered on many
 * threads at once.
 */
package au.edu.eldevio.feed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import au.edu.eldevio.security.Browser;
import au.edu.eldevio.security.TestApp;

import java.lang.reflect.Field;
import java.net.http.HttpResponse;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FeedsTest {
    private static final Browser browser = new Browser();

    /** A feed of one entry about the subject, counting its reads. */
    static class SubjectFeed extends Feed {
        /**
         * Incremented by every readEntries call; tests compare it with the number of requests to
         * count cache misses.
         */
        int reads;

        SubjectFeed(String linkName, long cacheTime) {
            setName("Subjects");
            setSubtitle("One entry a subject");
            setLinkName(linkName);
            setWebsite("http://localhost/");
            setCacheTime(cacheTime);
            FeedManager.registerFeed(this);
        }

        @Override
        protected List<FeedEntry> readEntries(String subject) {
            reads++;
            FeedEntry entry = new FeedEntry();
            // Ids carry the read count, so each fresh read differs from the one before.
            entry.id = "entry-" + reads;
            entry.title = "About " + subject;
            entry.link = "http://localhost/" + subject;
            entry.content = "<p>" + subject + "</p>";
            // Epoch time, which the Atom test expects back from the updated element.
            entry.updated = new Date(0);
            List<FeedEntry> entries = new ArrayList<FeedEntry>();
            entries.add(entry);
            return entries;
        }
    }

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
    }

    @Test
    void unknownFeedAnswersAsAtomAndAsRss() throws Exception {
        HttpResponse<String> atom = browser.get("/feed/nothing-here");
        assertTrue(atom.headers().firstValue("Content-Type").get().startsWith("text/xml"));
        assertTrue(atom.body().contains("<feed xmlns=\"http://www.w3.org/2005/Atom\">"));
        assertTrue(atom.body().contains("<title>Unknown feed</title>"));
        // The .rss suffix on the link name selects RSS instead of the default Atom.
        String rss = browser.page("/feed/nothing-here.rss");
        assertTrue(rss.contains("<rss ") && rss.contains("<title>Unknown feed</title>"));
    }

    @Test
    void registeredFeedIsWrittenForItsSubjectAndCachedPerFormatAndSubject() throws Exception {
        SubjectFeed feed = new SubjectFeed("subjects", 60000);
        String atom = browser.page("/feed/subjects/physics");
        assertTrue(atom.contains("<title type=\"text\">About physics</title>"));
        assertTrue(atom.contains("<content type=\"html\">&lt;p&gt;physics&lt;/p&gt;</content>"));
        // 9 is the length of <updated>, so the substring is the timestamp text alone.
        String updated = atom.substring(atom.indexOf("<updated>") + 9, atom.indexOf("</updated>"));
        assertEquals(Instant.EPOCH, OffsetDateTime.parse(updated).toInstant());
        // The .xml suffix names the same Atom output, and it comes from the cache, as reads stays
        // at 1.
        assertEquals(atom, browser.page("/feed/subjects.xml/physics"));
        assertEquals(1, feed.reads);

        String rss = browser.page("/feed/subjects.rss/physics");
        assertTrue(rss.contains("<item>") && rss.contains("<title>About physics</title>"));
        assertTrue(browser.page("/feed/subjects/chemistry").contains("About chemistry"));
        // Three reads: Atom for physics, RSS for physics and Atom for chemistry, because each
        // format and subject is cached separately.
        assertEquals(3, feed.reads);
    }

    @Test
    void feedWithoutCacheTimeIsReadEachTimeAndNotKept() throws Exception {
        SubjectFeed feed = new SubjectFeed("uncached", 0);
        browser.page("/feed/uncached");
        browser.page("/feed/uncached");
        assertEquals(2, feed.reads);
        browser.page("/feed/uncached/other");
        // Reads TextCache's static cache map by reflection to check that nothing was stored under
        // the uncached-atom- key, the Atom form with no subject.
        Field cache = TextCache.class.getDeclaredField("cache");
        cache.setAccessible(true);
        assertFalse(((Map<?, ?>) cache.get(null)).containsKey("uncached-atom-"));
    }

    @Test
    void linksWithQueriesAreEscaped() throws Exception {
        Feed feed = new SubjectFeed("linked", 0);
        // The & in the subject must reach the link element as &amp; in both formats.
        assertTrue(feed.getAtomFeed("find?q=1&page=2").contains("<link>http://localhost/find?q=1&amp;page=2</link>"));
        assertTrue(feed.getRssFeed("find?q=1&page=2").contains("<link>http://localhost/find?q=1&amp;page=2</link>"));
    }

    @Test
    void feedsRenderedAtOnceKeepTheirDates() throws Exception {
        Feed feed = new SubjectFeed("dated", 0) {
            @Override
            protected List<FeedEntry> readEntries(String subject) {
                List<FeedEntry> entries = super.readEntries(subject);
                entries.get(0).id = subject;
                // Each entry's date comes from its subject, so renders of different subjects carry
                // different dates.
                entries.get(0).updated = new Date(Long.parseLong(subject));
                return entries;
            }
        };
        ExecutorService pool = Executors.newFixedThreadPool(8);
        List<Future<String>> rendered = new ArrayList<>();
        for (long i = 0; i < 400; i++) {
            String subject = String.valueOf(i * 90061001L);
            rendered.add(pool.submit(() -> feed.getRssFeed(subject)));
        }
        for (int i = 0; i < 400; i++) {
            // Each concurrent result must equal a later single-threaded render of the same
            // subject, so a date leaking between renders that ran at once shows as a mismatch.
            assertEquals(feed.getRssFeed(String.valueOf(i * 90061001L)), rendered.get(i).get());
        }
        pool.shutdown();
    }
}
