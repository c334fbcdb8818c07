/*
 * Checks the page layout in two ways: by calling LayoutHelper directly, and by fetching pages and
 * files from the shared running application. The fallback test loads LayoutHelper a second time in
 * a loader that hides the template file, so the class already loaded keeps its own state.
 */
package au.edu.eldevio.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import au.edu.eldevio.security.Browser;
import au.edu.eldevio.security.TestApp;
import au.edu.eldevio.security.model.User;

import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The layout that the application sets up at start, and the files it serves. */
class PageLayoutTest {

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
    }

    /**
     * Builds a User with only the two flags set and renders the menu bar. It keeps the text up to
     * and including the first "</ul>" (5 characters), so markup after the list does not affect the
     * comparison. With no "</ul>" the result would be -1 + 5 = 4 characters.
     */
    private static String menu(boolean authenticated, boolean administrator) throws Exception {
        User user = new User();
        user.setAuthenticated(authenticated);
        user.setAdministrator(administrator);
        StringWriter out = new StringWriter();
        LayoutHelper.menubar(out, user);
        return out.toString().substring(0, out.toString().indexOf("</ul>") + 5);
    }

    @Test
    void eachKindOfUserGetsItsOwnMenuInOrder() throws Exception {
        // A guest gets only Sign in, and a signed in user who is not an administrator gets only
        // Sign out. An administrator also gets Administration first, and the last item always
        // carries the last-item class.
        assertEquals("<ul><li class=\"last-item\"><a href=\"/signin\">Sign in</a></li></ul>", menu(false, false));
        assertEquals("<ul><li class=\"last-item\"><a href=\"/signout\">Sign out</a></li></ul>", menu(true, false));
        assertEquals("<ul><li><a href=\"/administration\">Administration</a></li>"
                + "<li class=\"last-item\"><a href=\"/signout\">Sign out</a></li></ul>", menu(true, true));
    }

    @Test
    void pagesHaveTheTemplatesHeaderAndFooter() throws Exception {
        String page = new Browser().page("/signin.help");
        assertTrue(page.contains("<title>Sign in</title>"));
        assertTrue(page.contains("href=\"/styles/security.css\""));
        assertTrue(page.contains("<span id=\"title\">Security</span>"));
        assertTrue(page.contains("Site created July 2, 2008"));
    }

    @Test
    void theBuiltInTemplateServesWhenTheTemplateFileIsMissing() throws Exception {
        // The directory or jar that LayoutHelper was loaded from.
        URL classes = LayoutHelper.class.getProtectionDomain().getCodeSource().getLocation();
        // With a null parent this loader does not delegate to the application loader, so it loads
        // its own copy of LayoutHelper. getResource returns null for any name ending in
        // template.html.
        ClassLoader withoutTemplate = new URLClassLoader(new URL[] {classes}, null) {
            @Override
            public URL getResource(String name) {
                return name.endsWith("template.html") ? null : super.getResource(name);
            }
        };
        StringWriter out = new StringWriter();
        // Reflection is needed because the class from the new loader is not the imported
        // LayoutHelper. header is called with a null target because it is static.
        Class.forName(LayoutHelper.class.getName(), true, withoutTemplate)
                .getMethod("header", Writer.class, String.class).invoke(null, out, "Help");
        assertTrue(out.toString().startsWith("<html><head><title>Help</title>"));
    }

    @Test
    void staticFilesAreServedWithTheirContentType() throws Exception {
        String[][] files = {{"/styles/security.css", "text/css"}, {"/styles/signin.css", "text/css"},
            {"/scripts/password.js", "text/javascript"}, {"/images/tick.png", "image/png"}, {"/images/alert.gif", "image/gif"}};
        for (String[] file : files) {
            HttpResponse<String> response = new Browser().get(file[0]);
            assertEquals(200, response.statusCode(), file[0]);
            // Checked with startsWith because the header may carry a charset after the type.
            assertTrue(response.headers().firstValue("Content-Type").get().startsWith(file[1]), file[0]);
        }
    }
}
