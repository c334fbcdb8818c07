/*
 * Holds one process-wide HTML page shell and a role-based menu, and writes them around page
 * content. At class load the static block reads template.html, or falls back to a built-in
 * default. It cuts the template at the HEADING, SYSTEM NAME, MENUBAR and CONTENT markers into
 * pieces, and keeps unsubstituted copies so each setter can rebuild the pieces from scratch. A
 * page calls header or headerTitled, then menubar, then writes its body, then footer, and the
 * pieces join back into the template. Every field is static, so every request shares one state.
 */
package au.edu.eldevio.template;

import au.edu.eldevio.security.model.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LayoutHelper {
    // Template components
    private static String headerTop;
    /**
     * The Original fields keep each piece before placeholder substitution, so a setter
     * re-substitutes from scratch instead of working on already replaced text.
     */
    private static String headerTopOriginal;
    /**
     * headerMiddle is the text between the HEADING and SYSTEM NAME markers, and the only piece
     * where the SYSTEM TAG placeholder is filled.
     */
    private static String headerMiddle;
    private static String headerMiddleOriginal;
    private static String headerBottom;
    private static String headerBottomOriginal;
    /**
     * contentTop is the text between MENUBAR and CONTENT, written by menubar right after the menu
     * list.
     */
    private static String contentTop;
    private static String contentTopOriginal;
    private static String contentBottom;
    private static String contentBottomOriginal;

    // Current content
    private static String announcement = "";

    // Fields
    private static String prefix = "";
    /**
     * systemName is appended directly at each header call, so changing it needs no rebuild.
     */
    private static String systemName = "";
    private static String systemTag = "";
    private static String maintainer = "";
    private static String maintainerEmail = "";
    private static String systemDate = "";

    /**
     * Sets a prefix string. This is useful for running the same code on multiple
     * servers under different names. eg. "" (default) for https://www.example.com/ or "/beta" for
     * http://www.example.com/beta/
     */
    public static void setPrefix(String prefix) {
        // The setters turn null into "" because String.replace throws on a null replacement, which
        // would break the rebuilds they trigger.
        if (prefix == null) {
            prefix = "";
        }
        LayoutHelper.prefix = prefix;

        // {prefix} can appear in every piece, so both rebuilds run; menu links keep whatever
        // prefix was current when addMenuItem last rebuilt them.
        updateFooter();
        updateHeader();
    }

    public static void setSystemTag(String tag) {
        if (tag == null) {
            tag = "";
        }
        systemTag = tag;

        updateHeader();
    }

    public static String getSystemTag() {
        return systemTag;
    }

    public static void setSystemName(String name) {
        if (name == null) {
            name = "";
        }
        systemName = name;
    }

    public static String getSystemName() {
        return systemName;
    }

    public static void setMaintainerName(String name) {
        if (name == null) {
            name = "";
        }
        maintainer = name;

        updateFooter();
    }

    public static void setMaintainerEmail(String email) {
        if (email == null) {
            email = "";
        }
        // "mailto:" is seven characters, so substring(7) drops exactly that scheme; for example,
        // "mailto:x" is stored as "x".
        if (email.startsWith("mailto:")) {
            maintainerEmail = email.substring(7);
        } else {
            maintainerEmail = email;
        }

        updateFooter();
    }

    public static void setSiteCreationDate(String date) {
        if (date == null) {
            date = "";
        }
        systemDate = date;

        updateFooter();
    }

    public static String getAnnouncement() {
        return announcement;
    }

    /**
     * Null clears the announcement to "" rather than storing null, because menubar appends it on
     * every page.
     */
    public static void setAnnouncement(String announcement) {
        if (announcement == null) {
            LayoutHelper.announcement = "";
            return;
        }
        LayoutHelper.announcement = announcement;
    }

    /**
     * Each rebuild starts from the Original copies, so changing the prefix twice never compounds.
     * The tag is inserted before {prefix} is replaced, so a {prefix} inside the tag text is also
     * substituted.
     */
    private static void updateHeader() {
        headerMiddle = headerMiddleOriginal.replace("<!-- SYSTEM TAG -->", systemTag);
        headerMiddle = headerMiddle.replace("{prefix}", prefix);

        headerTop = headerTopOriginal.replace("{prefix}", prefix);
        headerBottom = headerBottomOriginal.replace("{prefix}", prefix);
    }

    private static void updateFooter() {
        // The token "@@MAINTAINER@@" is not a substring of "@@MAINTAINER_EMAIL@@", so replacing
        // the name first leaves the email token intact.
        contentBottom = contentBottomOriginal.replace("@@SITE_CREATED@@", systemDate);
        contentBottom = contentBottom.replace("@@MAINTAINER@@", maintainer);
        contentBottom = contentBottom.replace("@@MAINTAINER_EMAIL@@", maintainerEmail);
        contentBottom = contentBottom.replace("{prefix}", prefix);

        contentTop = contentTopOriginal.replace("{prefix}", prefix);
    }

    /**
     * The title fills the HEADING slot between headerTop and headerMiddle, and the system name
     * fills the SYSTEM NAME slot before headerBottom.
     */
    public static void header(Writer out, String title) throws IOException {
        if (title == null) {
            title = "";
        }
        out.append(headerTop);
        out.append(title);
        out.append(headerMiddle);
        out.append(systemName);
        out.append(headerBottom);
    }

    /**
     * Unlike header, the title is written twice: once in the HEADING slot and again as the
     * subtitle span beside the system name.
     */
    public static void headerTitled(Writer out, String title) throws IOException {
        if (title == null) {
            title = "";
        }
        out.append(headerTop);
        out.append(title);
        out.append(headerMiddle);
        out.append("<span id=\"title\">");
        out.append(systemName);
        out.append("</span>");
        out.append("<span id=\"subtitle\">");
        out.append(title);
        out.append("</span>");
        out.append(headerBottom);
    }

    /**
     * Three prebuilt menu lists exist, and menubar picks one per request by the user's role.
     */
    private static String menuUnauthenticated = "";
    private static String menuAuthenticated = "";
    private static String menuAdministrator = "";

    /**
     * menu holds every item ever added; it is never cleared and is re-sorted on each addition.
     */
    private static List<Menuitem> menu = new ArrayList<Menuitem>();

    /**
     * Add a menu item.
     */
    public static void addMenuItem(String name, String url, boolean requireAdministrator,
            boolean requireAuthentication, int order) {
        // requireAuthentication sets authenticated and its negation sets unauthenticated, so
        // exactly one of the two is true for each item.
        menu.add(new Menuitem(name, url, requireAuthentication,
                !requireAuthentication, requireAdministrator, order));
        rebuildMenu();
    }

    // Builds the menu from the current information.
    private static void rebuildMenu() {
        // compareTo returns other.order minus this.order, so the sort is descending. Each loop
        // then prepends, which reverses it: orders 5, 1, 3 sort to 5, 3, 1 and render as 1, 3, 5.
        Collections.sort(menu);

        // Administration menu
        menuAdministrator = "";
        // The administrator menu takes every item that requires authentication, whether or not it
        // also requires an administrator.
        for (Menuitem item : menu) {
            if (item.unauthenticated) continue;

            String link = item.url;
            // Absolute http and https URLs are kept as given; any other URL becomes prefix plus
            // "/" plus url, so prefix "/beta" and url "admin" give "/beta/admin".
            if (link.startsWith("http://") ||
                    link.startsWith("https://")) {
            } else {
                link = prefix + "/" + item.url;
            }
            menuAdministrator =
                    "<li><a href=\"" + link + "\">" + item.name + "</a></li>"
                    + menuAdministrator;
        }
        // After the reversal, the last "<li>" belongs to the highest-order item, which gets the
        // last-item class.
        menuAdministrator = replaceLastString(menuAdministrator, "<li>", "<li class=\"last-item\">");

        // normal menu
        menuUnauthenticated = "";
        for (Menuitem item : menu) {
            // The unauthenticated menu takes only items that need neither authentication nor an
            // administrator.
            if (item.authenticated || item.administrator) continue;
            String link = item.url;
            if (link.startsWith("http://") ||
                    link.startsWith("https://")) {
            } else {
                link = prefix + "/" + item.url;
            }
            menuUnauthenticated =
                    "<li><a href=\"" + link + "\">" + item.name + "</a></li>"
                    + menuUnauthenticated;
        }
        menuUnauthenticated = replaceLastString(menuUnauthenticated, "<li>", "<li class=\"last-item\">");

        // logged in menu
        menuAuthenticated = "";
        for (Menuitem item : menu) {
            // The logged-in menu takes items that need authentication but not an administrator.
            if (item.unauthenticated || item.administrator) continue;
            String link = item.url;
            if (link.startsWith("http://") ||
                    link.startsWith("https://")) {
            } else {
                link = prefix + "/" + item.url;
            }
            menuAuthenticated =
                    "<li><a href=\"" + link + "\">" + item.name + "</a></li>"
                    + menuAuthenticated;
        }
        menuAuthenticated = replaceLastString(menuAuthenticated, "<li>", "<li class=\"last-item\">");
    }

    private static String replaceLastString(String string,
            String find, String replace) {
        // For "<li>a</li><li>b</li>", only the "<li>" before b is replaced. An empty string or one
        // without find is returned unchanged.
        int lastIndex = string.lastIndexOf(find);
        if (lastIndex >= 0) {
            return string.substring(0, lastIndex) + replace +
                    string.substring(lastIndex + find.length());
        }
        return string;
    }

    /**
     * Outputs the menubar.
     */
    public static void menubar(Writer out, User user) throws IOException {
        out.append("<ul>");
        // The administrator check comes first, so an administrator never sees the plain logged-in
        // list; a null user gets the unauthenticated list.
        if (user != null && user.isAdministrator()) {
            out.append(menuAdministrator);
        } else if (user != null && user.isAuthenticated()) {
            out.append(menuAuthenticated);
        } else {
            out.append(menuUnauthenticated);
        }
        out.append("</ul>");

        // contentTop and the announcement are written here, after the menu, so the page body must
        // follow menubar and not header.
        out.append(contentTop);
        out.append(announcement);
    }

    public static void footer(Writer out) throws IOException {
        out.append(contentBottom);
    }

    // Default template html
    private static String defaultTemplate = "<html><head><title>" +
            "<!-- HEADING --></title><body><h1><!-- SYSTEM NAME --></h1><!-- MENUBAR --> " +
            "<!-- CONTENT --></body></html>";

    // Initialise
    static {
        // Read in the template
        String template = null;
        // defaultTemplate is declared above this block, and static initialisers run in textual
        // order, so it is already set when the block uses it.
        try {
            StringBuffer buffer = new StringBuffer();
            URL url = LayoutHelper.class.getResource(
                    "/au/edu/eldevio/template/template.html");
            if (url == null) {
                System.out.println("Problem opening template file. Could not get resource.");
                template = defaultTemplate;
            } else {
                // readLine strips line terminators, and lines are appended with no separator, so
                // the template becomes one line.
                try (InputStream in = url.openStream();
                        BufferedReader bin = new BufferedReader(new InputStreamReader(in))) {
                    String line;
                    while ((line = bin.readLine()) != null) {
                        buffer.append(line);
                    }
                }
                template = buffer.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Split the template into it's components.
        // Content bottom and top
        String[] t = template.split("<!-- CONTENT -->");
        // Each marker must appear and be followed by at least one character: split drops trailing
        // empty strings, so a missing or final marker leaves no t[1]. Text after a second copy of
        // a marker is discarded.
        contentTop = t[0];
        contentBottom = t[1];

        // Menubar bottom
        t = contentTop.split("<!-- MENUBAR -->");
        // The MENUBAR cut is made inside the text before CONTENT, so the markers must occur in the
        // order HEADING, SYSTEM NAME, MENUBAR, CONTENT.
        headerTop = t[0];
        contentTop = t[1];

        // System heading bottom
        t = headerTop.split("<!-- HEADING -->");
        headerTop = t[0];
        headerBottom = t[1];

        // System name bottom
        t = headerBottom.split("<!-- SYSTEM NAME -->");
        // The SYSTEM NAME cut is made in the text after HEADING, which leaves headerMiddle between
        // the two slots.
        headerMiddle = t[0];
        headerBottom = t[1];

        // Clean template components.
        // Remove \t and \n\r\s
        headerTop = headerTop.replace('\t', ' ');
        headerTop = headerTop.replace("[\\n\\r]  *", " ");
        headerTop = headerTop.replace("[\\n\\r]", "");

        headerBottom = headerBottom.replace('\t', ' ');
        headerBottom = headerBottom.replace("[\\n\\r]  *", " ");
        headerBottom = headerBottom.replace("[\\n\\r]", "");

        contentTop = contentTop.replace('\t', ' ');
        contentTop = contentTop.replace("[\\n\\r]  *", " ");
        contentTop = contentTop.replace("[\\n\\r]", "");

        contentBottom = contentBottom.replace('\t', ' ');
        contentBottom = contentBottom.replace("[\\n\\r]  *", " ");
        contentBottom = contentBottom.replace("[\\n\\r]", "");

        // Save the template components for later editing
        headerTopOriginal = headerTop;
        // The copies are taken after tab cleaning but before {prefix} substitution, so
        // updateHeader and updateFooter always find the placeholders.
        headerMiddleOriginal = headerMiddle;
        headerBottomOriginal = headerBottom;
        contentTopOriginal = contentTop;
        contentBottomOriginal = contentBottom;

        // Replace values
        headerTop = headerTop.replace("{prefix}", prefix);
        // prefix is still "" at class load, so this only removes the placeholders until setPrefix
        // fills them from the copies.
        headerMiddle = headerMiddle.replace("{prefix}", prefix);
        headerBottom = headerBottom.replace("{prefix}", prefix);
        contentTop = contentTop.replace("{prefix}", prefix);
        contentBottom = contentBottom.replace("{prefix}", prefix);
    }
}
