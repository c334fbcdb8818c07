/*
 * Renders the audit trail page for users holding the AuditTrail system privilege. With none of the
 * ip, id or resource parameters it shows recent entries of every kind. Otherwise one filter is
 * picked, resource ahead of person ahead of IP, and the heading is prefixed with the matching
 * category name. showAuditResults writes the entries as a six-column table whose resource, IP and
 * name cells link back to this page with that value as the filter, so a reader can move from one
 * entry to the events related to it.
 */
package au.edu.eldevio.security.action;

import au.edu.eldevio.helper.DateFormatHelper;
import au.edu.eldevio.helper.SessionHelper;
import au.edu.eldevio.helper.StringHelper;
import au.edu.eldevio.security.Settings;
import au.edu.eldevio.security.UserHelper;
import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.LogEntryInfo;
import au.edu.eldevio.security.model.User;
import au.edu.eldevio.template.LayoutHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EventsAction {
    public static void display(HttpServletRequest request, HttpServletResponse response, boolean header)
    throws IOException {
        response.setContentType("text/html");

        PrintWriter out = response.getWriter();
        ResourceBundle messages = ResourceBundle.getBundle("security");
        User user = UserHelper.getUser(request);
                
        // Check privilege
        if ( !user.can("System", "AuditTrail") ) {
            // Passes true, so the failure page always has full layout.
            AuthorisationFailAction.display(request, response, true);
            return;
        }

        if (header) {
            LayoutHelper.headerTitled(out, messages.getString("events.heading"));
            LayoutHelper.menubar(out, user);
            out.println("<div id=\"breadcrumbs\">");
            out.println(Settings.breadcrumbHtml);
            out.println("<a href=\"" + Settings.baseUrl + "/administration\">" + messages.getString("administration.heading") + "</a> &gt;");
            out.println(messages.getString("events.heading"));
            out.println("</div>");
            out.println("<div id=\"content\" class=\"content-wide noprinturls\">");
        }
        String resource = null;
        Long personId = null;
        // ip starts as an empty string rather than null, so an empty ip parameter counts as no
        // filter.
        String ip = "";
        String category = "";
        
        // The checks run in this order so that the last parameter present sets the category:
        // resource over id over ip, the same precedence the query choice uses below. Example:
        // ?ip=x&id=7 gives category 'Person' and a person query.
        if (request.getParameter("ip") != null) {
            ip = request.getParameter("ip");
            category = "IP Address";
        }
        if (request.getParameter("id") != null) {
            personId = Long.parseLong(request.getParameter("id"));
            category = "Person";
        }
        if (request.getParameter("resource") != null) {
            resource = request.getParameter("resource");
            category = "Resource";
        }
        
        if (SessionHelper.checkMessage(request, "errors") ) {
            out.print("<div class=\"error\"><p><ul>" + SessionHelper.getMessage(request,"errors") + "</ul></div>");
        }
        if (SessionHelper.checkMessage(request, "info") ) {
            out.print("<div class=\"info\">" + SessionHelper.getMessage(request,"info") + "</div>");
        }

        // A request such as ?ip= leaves ip empty and takes this branch, so it shows all entries
        // under the plain heading.
        if ( resource == null && ip.length() == 0 && personId == null ) {
            out.println("<h2>" + messages.getString("events.heading") + "</h2>");
            out.println("<p>" + messages.getString("events.description") + "</p>");
            // Every query on this page is called with the arguments 0 and 500.
            List<LogEntryInfo> entries = DAOFactory.queryRecentLogEntryAll(0, 500);
            showAuditResults(out, entries);
        }
        else {
            out.println("<h2>" + category + " : " + messages.getString("events.heading") + "</h2>");
            out.println("<p>" + messages.getString("events.description") + "</p>");
            // entries stays null only if no branch below runs, which the outer test rules out. A
            // null list would make the loop in showAuditResults throw, and its catch would turn
            // that into an error row.
            List<LogEntryInfo> entries = null;
            if ( resource != null ) {
                entries = DAOFactory.queryRecentLogEntry(resource, 0, 500);
            }
            else {
                if ( personId != null ) {
                    entries = DAOFactory.queryRecentLogEntryPerson(personId, 0, 500);
                }
                else {
                    if ( ip.length() > 0 ) {
                        entries = DAOFactory.queryRecentLogEntryIP(ip, 0, 500);
                    }
                }
            }
            showAuditResults(out, entries);
        }

        if (header) {
            out.println("</div>");
            LayoutHelper.footer(out);
        }
    }
    
    /**
     * Writes the heading row, then one row per entry. Any exception while iterating or formatting
     * is caught and shown as one escaped error row spanning all six columns. Rows already printed
     * stay, and the table is still closed.
     */
    private static void showAuditResults(PrintWriter out, List<LogEntryInfo> entries) {
        // Display the table
        out.println("<table class=\"audit_table\">");
        
        // Headings
        out.println("<tr>");
        out.println("<th>Date</td>");
        out.println("<th>Resource</td>");
        out.println("<th>Action</td>");
        out.println("<th>IP</td>");
        out.println("<th>Name</td>");
        out.println("<th>Details</td>");
        out.println("</tr>");
        
        try {
            for (LogEntryInfo item : entries) {
                out.println("<tr>");
                out.println("<td class=\"nowrap\">" + DateFormatHelper.dateTimeToString(item.getEventTime()) + "</td>");
                // Uses a relative link, so the filtered view reloads this same page.
                out.println("<td class=\"nowrap\"><a href=\"events?resource=" + StringHelper.escapeHtml(item.getResource()) +"\">" + StringHelper.escapeHtml(item.getResource()) + "</a></td>");
                out.println("<td class=\"nowrap\">" + StringHelper.escapeHtml(item.getAction()) + "</td>");
                out.println("<td><a href=\"events?ip=" + StringHelper.escapeHtml(item.getIp()) + "\">" + StringHelper.escapeHtml(item.getIp()) + "</a></td>");
                // The name link uses the raw person id, and a null person name is shown as
                // 'System'.
                out.println("<td><a href=\"events?id=" + item.getPersonId() + "\">" + (item.getPersonName() == null ? "System" : StringHelper.escapeHtml(item.getPersonName())) + "</a></td>");
                out.println("<td width=\"60%\">" + StringHelper.escapeHtml(item.getDescription()) + "</td>");
                out.println("</tr>");
            }
        }
        catch (Exception e) {
            out.println("<tr><td colspan=\"6\" class=\"error\">" + StringHelper.escapeHtml(e.toString()) + "</td></tr>");
        }
        out.println("</table>");

    }
}
