/*
 * Sets an XML content type and hands the response writer to FeedManager, which writes the feed for
 * the named resource. The second overload also passes a parameters string on to FeedManager
 * unchanged. No privilege check or header layout is involved.
 */
package au.edu.eldevio.security.action;

import au.edu.eldevio.feed.FeedManager;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

/**
 * Writes the XML feed for a resource
 */ 
public class FeedAction {
    public static void display(String resourceName, HttpServletResponse response) throws IOException {
        response.setContentType("text/xml");
        PrintWriter out = response.getWriter();
        FeedManager.writeFeedFor(resourceName, out);
    }

    public static void display(String resourceName, String parameters, HttpServletResponse response)
            throws IOException {
        response.setContentType("text/xml");
        PrintWriter out = response.getWriter();
        FeedManager.writeFeedFor(resourceName, parameters, out);
    }
}
