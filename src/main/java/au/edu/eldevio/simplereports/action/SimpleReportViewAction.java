/*
 * Shows one report: after the SimpleReport View permission check it loads the report by the id
 * parameter, writes its escaped name and description, and runs its SQL through ReportHelper with
 * an HtmlReportFormatter, so the result table goes straight into the page. The header flag
 * controls whether the page is wrapped in the site layout, breadcrumbs and footer.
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

public class SimpleReportViewAction {
  public static void display(HttpServletRequest request, HttpServletResponse response, boolean header)
      throws IOException {
    response.setContentType("text/html");
    PrintWriter out = response.getWriter();

    // Translations
    ResourceBundle messages = ResourceBundle.getBundle("security");

    User user = UserHelper.getUser(request);

    if (!user.can("SimpleReport", "View")) {
      AuthorisationFailAction.display(request, response, true);
      return;
    }

    // A missing or non-numeric id makes parseLong throw NumberFormatException.
    SimpleReport report =
        DAOFactory.getSimpleReportFactory().get(Long.parseLong(request.getParameter("id")));

    // This block opens the content div that the header block at the end closes; both depend on the
    // same flag so the markup stays balanced.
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
              + "</a> &gt;");
      out.println(
          "<a href=\""
              + Settings.baseUrl
              + "/simple.reports\">"
              + messages.getString("simplereport.heading")
              + "</a> &gt;");
      // The name is escaped here, as in the heading below, since it comes from the stored report.
      out.println(StringHelper.escapeHtml(report.getName()));
      out.println("</div>");

      // Hide the URLS when printing.
      out.println("<div id=\"content\" class=\"noprinturls\">");
    }

    // Pending session messages for errors and info are written before the report heading.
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

    // Simple Report Information Header
    out.println("<h2>" + StringHelper.escapeHtml(report.getName()) + "</h2>");
    out.println("<p>" + StringHelper.escapeHtml(report.getDescription()) + "</p>");

    // The query runs on every view; if doReport throws its IOException, the rest of the page,
    // including the closing div and footer, is not written.
    ReportFormatter formatter = new HtmlReportFormatter(out);
    ReportHelper reportHelper = new ReportHelper(formatter);
    reportHelper.doReport(report);

    if (header) {
      out.println("</div>");

      // Footer
      LayoutHelper.footer(out);
    }
  }
}
