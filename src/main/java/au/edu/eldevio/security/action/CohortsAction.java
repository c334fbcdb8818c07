/*
 * Renders the group administration page for users holding the ManageGroup system privilege, and
 * the authorisation-failure page for anyone else. Groups are fetched twice with the same
 * arguments, 0 and 500. The first pass lists every group except ids 10, 20 and 30 with Members,
 * Roles and Delete links. The second pass lists only those three ids, in italics and with just a
 * Roles link. The whole table sits inside a form posting to group.add, and its last row holds the
 * new group name field and submit button. The header flag decides whether layout, breadcrumbs and
 * footer surround the content.
 */
package au.edu.eldevio.security.action;

import au.edu.eldevio.helper.SessionHelper;
import au.edu.eldevio.helper.StringHelper;
import au.edu.eldevio.security.Settings;
import au.edu.eldevio.security.UserHelper;
import au.edu.eldevio.security.dao.Cohort;
import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.model.User;
import au.edu.eldevio.template.LayoutHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CohortsAction {
    public static void display(HttpServletRequest request, HttpServletResponse response, boolean header)
    throws IOException {
        response.setContentType("text/html");

        PrintWriter out = response.getWriter();
        ResourceBundle messages = ResourceBundle.getBundle("security");
        User user = UserHelper.getUser(request);
        
        // Check privilege
        if ( !user.can("System", "ManageGroup") ) {
            // Passes true, so the failure page is drawn with its full layout even when header is
            // false.
            AuthorisationFailAction.display(request, response, true);
            return;
        }

        if (header) {
            LayoutHelper.headerTitled(out, messages.getString("groups.heading"));
            LayoutHelper.menubar(out, user);
            out.println("<div id=\"breadcrumbs\">");
            out.println(Settings.breadcrumbHtml);
            out.println("<a href=\"" + Settings.baseUrl + "/administration\">" + messages.getString("administration.heading") + "</a> &gt;");
            out.println(messages.getString("groups.heading"));
            out.println("</div>");
            out.println("<div id=\"content\" class=\"noprinturls\">");
        }
        // Session messages are written as stored. The errors text is wrapped in a ul, so it is
        // expected to be li items.
        if (SessionHelper.checkMessage(request, "errors")) {
            out.print("<div class=\"error\"><p><ul>" + SessionHelper.getMessage(request,"errors") + "</ul></div>");
        }
        if (SessionHelper.checkMessage(request, "info")) {
            out.print("<div class=\"info\">" + SessionHelper.getMessage(request,"info") + "</div>");
        }

        out.println("<h2>" + messages.getString("groups.heading") + "</h2>");

        out.println("<p>" + messages.getString("groups.description") + "</p>");

        out.println("<div><form method=\"post\" action=\"" + Settings.baseUrl + "/group.add\" id=\"role_add\">");

        out.println("<table class=\"audit_table\">");
        out.println("<tr>");
        out.println("<th>Group name</th>");
        out.println("<th></th>");
        out.println("</tr>");
        
        // Non system groups first
        for (Cohort item : DAOFactory.getCohortFactory().getAll(0, 500)) {
            // The ids are compared as long literals, and any group with another id gets the full
            // set of action links.
            if (item.getId() != 10L && item.getId() != 20L &&
                item.getId() != 30L) {
                out.println("<tr>");
                out.println("<td>" + StringHelper.escapeHtml(item.getName()) + "</td>");
                // Each action link passes the group's id as the id parameter of its target.
                out.println("<td style=\"text-align: right\"><a href=\"" + Settings.baseUrl + "/groupmembers?id=" + item.getId() + "\">Members</a> &nbsp; ");
                out.println("<a href=\"" + Settings.baseUrl + "/group.roles?id=" + item.getId() + "\">Roles</a> &nbsp; ");
                out.println("<a href=\"" + Settings.baseUrl + "/group.delete?id=" + item.getId() + "\">Delete</a></td>");
                out.println("</tr>");
            }
        }

        // The System groups last
        for (Cohort item : DAOFactory.getCohortFactory().getAll(0, 500)) {
            // This is the exact inverse of the first loop's test, so each returned group appears
            // in one pass only, provided both queries return the same groups.
            if (item.getId() == 10L || item.getId() == 20L ||
                item.getId() == 30L) {
                out.println("<tr>");
                out.println("<td><i>" + StringHelper.escapeHtml(item.getName()) + "</i></td>");
                out.println("<td style=\"text-align: right\">");
                out.println("<a href=\"" + Settings.baseUrl + "/group.roles?id=" + item.getId() + "\">Roles</a></td>");
                out.println("</tr>");
            }
        }
        
        // The Add group 
        out.println("<tr>");
        out.println("<td colspan=\"2\">");
        // group_name is the only field the form submits, and it starts empty.
        out.println("<input type=\"text\" size=\"40\" name=\"group_name\" value=\"\">");
        out.println("<input type=\"submit\" value=\"Add group\"/></td>");
        out.println("</tr>");
        out.println("</table>");
        
        out.println("</form></div>");
        
        // Closes the content div opened with the header, then writes the footer.
        if (header) {
            out.println("</div>");
            LayoutHelper.footer(out);
        }
    }
}
