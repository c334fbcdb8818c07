/*
 * Renders the simple-reports administration page as HTML. It runs a View permission check on the
 * SimpleReport resource, optionally wraps the body in the site layout, and shows any queued
 * session messages. It then lists the stored reports with per-row links and offers a form for
 * adding a report with a name, description and SQL query. The whole page comes from one static
 * call that writes straight to the response writer. The View, Update, Delete and Add permissions
 * each gate a separate part of the output.
 */
package au.edu.eldevio.simplereports.action;

import au.edu.eldevio.helper.SessionHelper;
import au.edu.eldevio.helper.StringHelper;
import au.edu.eldevio.security.Settings;
import au.edu.eldevio.security.UserHelper;
import au.edu.eldevio.security.action.AuthorisationFailAction;
import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.SimpleReport;
import au.edu.eldevio.security.model.User;
import au.edu.eldevio.template.LayoutHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SimpleReportsAction {
    public SimpleReportsAction() {
    }
    
    /**
     * When header is false, only the body between the layout pieces is written, so the output can
     * be placed inside another page; when true, the LayoutHelper header, menubar and footer
     * surround it.
     */
    public static void display(HttpServletRequest request, HttpServletResponse response, boolean header) throws IOException {
        // The content type is set before getWriter is called because a servlet response fixes its
        // character encoding when the writer is obtained.
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
        ResourceBundle messages = ResourceBundle.getBundle("security");
        User user = UserHelper.getUser(request);

        // Without View the response is handed to AuthorisationFailAction with its own header flag
        // set, and the method returns before writing anything else.
        if (!user.can("SimpleReport", "View")) {
            AuthorisationFailAction.display(request, response, true);
            return;
        }

        if (header) {
            // LayoutHelper expects headerTitled, then menubar, then the page body, then footer;
            // the matching close of the content div and the footer call are at the end of this
            // method.
            LayoutHelper.headerTitled(out, messages.getString("simplereport.heading"));
            LayoutHelper.menubar(out, user);
            out.println("<div id=\"breadcrumbs\">");
            out.println(Settings.breadcrumbHtml);
            // The breadcrumb links back to the administration page under Settings.baseUrl,
            // followed by the plain-text current page title.
            out.println("<a href=\"" + Settings.baseUrl + "/administration" + "\">" + messages.getString("administration.heading") + "</a> &gt;");
            out.println(messages.getString("simplereport.heading"));
            out.println("</div>");
            out.println("<div id=\"content\" class=\"noprinturls\">");
        }

        // Error / information messages
        if (SessionHelper.checkMessage(request, "errors")) {
            // Messages are read only when checkMessage reports one under the key, and their text
            // is written as stored, without escaping.
            out.print(
                    "<div class=\"error\"><p><ul>"
                    + SessionHelper.getMessage(request, "errors")
                    + "</ul></div>");
        }
        if (SessionHelper.checkMessage(request, "info")) {
            out.print(
                    "<div class=\"info\">"
                    + SessionHelper.getMessage(request, "info")
                    + "</div>");
        }

        out.println("<h2>" + messages.getString("simplereport.heading") + "</h2>");
        out.println("<p>" + messages.getString("simplereport.description") + "</p>");
        out.println("<table class=\"audit_table\">");
        out.println("<tr>");
        out.println("<th>Name</th>");
        out.println("<th>Description</th>");
        out.println("<th></th>");
        out.println("</tr>");

        // Output each element
        for (SimpleReport item : DAOFactory.getSimpleReportFactory().getAll(0L, 500L)) {
            // Each report returned by getAll(0L, 500L) becomes one row: name and description pass
            // through escapeHtml, while the numeric id is concatenated straight into the view,
            // edit and delete URLs.
            out.println("<tr>");
            out.println("<td><a href=\"" + Settings.baseUrl + "/simple.report.view?id=" + item.getId() + "\">" + StringHelper.escapeHtml(item.getName()) + "</a></td>");
            out.println("<td>" + StringHelper.escapeHtml(item.getDescription()) + "</td>");
            out.println("<td style=\"text-align: right;\">");
            
            // Update and Delete links are checked per row against the same user, so a user holding
            // only View sees rows with an empty action cell.
            if (user.can("SimpleReport", "Update")) {
                out.println("<a href=\"" + Settings.baseUrl + "/simple.report.edit?id=" + item.getId() + "\">Update</a> &nbsp; ");
            }
            if (user.can("SimpleReport", "Delete")) {
                out.println("<a href=\"" + Settings.baseUrl + "/simple.report.delete?id=" + item.getId() + "\">Delete</a></td>");
            }
            out.println("</tr>");
        }
        out.println("</table>");

        // Add simple report form
        if (user.can("SimpleReport", "Add")) {
        // The add form is shown only with the Add permission; it posts to simple.report.add with
        // the fields simple_report_name, simple_report_description and simple_report_sql_query.
        out.println("<p></p>"); // padding
        out.println("<div class=\"noprint\">");
        out.println("<form method=\"post\" action=\"" + Settings.baseUrl + "/simple.report.add\" class=\"contentform report_form\" id=\"add_simple_report_form\">");
        out.println("<h3>Add new report</h3><p>Enter the details of the new report, and press \"Add report\".</p>");
        out.println("");
        out.println("<label for='simple_report_name' class='firstquestion'>");
        out.println("<span class='question'>Name</span>");
        out.println("<span class='answer'><input type=\"text\" name=\"simple_report_name\" id=\"simple_report_name\" value=\"\">");
        out.println("</span>");
        out.println("</label>");
        out.println("");
        out.println("<label for='simple_report_description'>");
        out.println("<span class='question'>Description</span>");
        out.println("<span class='answer'><textarea name=\"simple_report_description\" id=\"simple_report_description\" rows=\"2\"></textarea>");
        out.println("</span>");
        out.println("</label>");
        out.println("");
        out.println("<label for='simple_report_sql_query'>");
        out.println("<span class='question'>SQL Query</span>");
        out.println("<span class='answer'><textarea type=\"text\" name=\"simple_report_sql_query\" id=\"simple_report_sql_query\" rows=\"4\"></textarea>");
        out.println("</span>");
        out.println("</label>");
        out.println("");
        out.println("<div class='submit'><input type=\"submit\" value=\"Add report\"/>");
        out.println("</div></form>");
        out.println("</div>");
        }
        
        // This closes the content div opened under the same flag above, then appends the template
        // tail holding the footer.
        if (header) {
            out.println("</div>");   // end of #content
            LayoutHelper.footer(out);
        }
}
}
