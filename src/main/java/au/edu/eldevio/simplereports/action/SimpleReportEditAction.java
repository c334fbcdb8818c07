/*
 * Renders the edit form for the report named by the id parameter, optionally wrapped in the site
 * layout, and can run the report underneath it as a preview. The form posts the report id and its
 * three fields to the update URL, and those field names match what SimpleReportUpdateAction reads.
 * That action calls back into this method after saving when the preview button was pressed, and
 * the same request's preview_button value then triggers the report run.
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
import au.edu.eldevio.simplereports.ReportHelper;
import au.edu.eldevio.simplereports.formatter.HtmlReportFormatter;
import au.edu.eldevio.simplereports.formatter.ReportFormatter;
import au.edu.eldevio.template.LayoutHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SimpleReportEditAction {
  public static void display(HttpServletRequest request, HttpServletResponse response, boolean header)
      throws IOException {
    response.setContentType("text/html");
    PrintWriter out = response.getWriter();

    // Translations
    ResourceBundle messages = ResourceBundle.getBundle("security");

    User user = UserHelper.getUser(request);
    // parseLong throws NumberFormatException when id is absent or not numeric, and it runs before
    // the permission check.
    long id = Long.parseLong(request.getParameter("id"));

    if (!user.can("SimpleReport", "Update")) {
      AuthorisationFailAction.display(request, response, true);
      return;
    }

    SimpleReport report = DAOFactory.getSimpleReportFactory().get(id);

    // When header is true, the layout header, menubar and breadcrumbs are written and a content
    // div is opened; the matching header block at the end closes that div and writes the footer,
    // so the two blocks must stay paired.
    if (header) {
      LayoutHelper.headerTitled(out, messages.getString("simplereport.heading"));

      // Header, Menubars, etc.
      LayoutHelper.menubar(out, user);

      // Title and breadcrumb header
      out.println("<div id=\"breadcrumbs\">");
      out.println(Settings.breadcrumbHtml);
      out.println(
          "<a href=\""
              + Settings.baseUrl
              + "/administration\">"
              + messages.getString("administration.heading")
              + "</a> &gt; ");
      out.println(
          "<a href=\""
              + Settings.baseUrl
              + "/simple.reports\">"
              + messages.getString("simplereport.heading")
              + "</a> &gt; ");
      // Report name, description and query are user-entered text, so each is passed through
      // StringHelper.escapeHtml before being written into markup.
      out.println(StringHelper.escapeHtml(report.getName()));
      out.println("</div>");

      out.println("<div id=\"content\" class=\"noprinturls\">");
    }

    // Session messages are written as returned by SessionHelper.getMessage; errors sit inside a ul
    // wrapper, info inside a plain div.
    if (SessionHelper.checkMessage(request, "errors")) {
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

    out.println("<p></p>");

    // ////////////////////////////////////////////////////////////////
    //
    // Simple report form
    //
    // ////////////////////////////////////////////////////////////////
    out.println("<div class=\"noprint\">");
    out.println(
        "<form method=\"post\" action=\""
            + Settings.baseUrl
            + "/simple.report.update\" class=\"contentform report_form\" id=\"add_simple_report_form\">");
    // The hidden id field lets the update action find the report again with parseLong.
    out.println(
        "<input type=\"hidden\" name=\"id\" id=\"id\" value=\"" + report.getId() + "\" />");
    out.println(
        "<h3>Update simple report</h3><p>Enter the details of the new report, and press \"Update report\".</p>");

    // Report Name
    out.println("");
    out.println("<label for='simple_report_name' class='firstquestion'>");
    out.println("<span class='question'>Name</span>");
    out.println(
        "<span class='answer'><input type=\"text\" name=\"simple_report_name\" id=\"simple_report_name\" value=\""
            + StringHelper.escapeHtml(report.getName())
            + "\" />");
    out.println("</span>");
    out.println("</label>");

    // Description
    out.println("");
    out.println("<label for='simple_report_description'>");
    out.println("<span class='question'>Description</span>");
    out.println(
        "<span class='answer'><textarea name=\"simple_report_description\" id=\"simple_report_description\" rows=\"2\">"
            + StringHelper.escapeHtml(report.getDescription())
            + "</textarea>");
    out.println("</span>");
    out.println("</label>");

    // SQL Query
    out.println("");
    out.println("<label for='simple_report_sql_query'>");
    out.println("<span class='question'>SQL Query</span>");
    out.println(
        "<span class='answer'><textarea type=\"text\" name=\"simple_report_sql_query\" id=\"simple_report_sql_query\" rows=\"4\">"
            + StringHelper.escapeHtml(report.getSqlQuery())
            + "</textarea>");
    out.println("</span>");
    out.println("</label>");

    out.println("");
    out.println("<div class='submit'>");
    // The two buttons have different names: pressing "Save report" sends save_button, which makes
    // the update action return to the list, while "Save and preview report" sends only
    // preview_button, so save_button is null and the update action comes back here.
    out.println("<input type=\"submit\" name=\"save_button\" value=\"Save report\"/>");
    out.println(
        "<input type=\"submit\" name=\"preview_button\" value=\"Save and preview report\"/>");
    out.println("</div></form>");
    out.println("</div>");

    // The null test comes first because getParameter returns null when the button was not pressed;
    // the value "Save and preview report" contains "preview", so the report runs into the same
    // writer after the form.
    if (request.getParameter("preview_button") != null && request.getParameter("preview_button").contains("preview")) {
      ReportFormatter formatter = new HtmlReportFormatter(out);
      ReportHelper reportHelper = new ReportHelper(formatter);
      reportHelper.doReport(report);
    }

    if (header) {
      out.println("</div>");
      LayoutHelper.footer(out);
    }
  }
}
