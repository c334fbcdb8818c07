/*
 * Handles the add-report form: checks the SimpleReport Add permission, builds a SimpleReport from
 * the three form fields, inserts it, logs the addition with the user's person id and remote
 * address, and then shows the report list.
 */
package au.edu.eldevio.simplereports.action;

import au.edu.eldevio.security.LogHelper;
import au.edu.eldevio.security.UserHelper;
import au.edu.eldevio.security.action.AuthorisationFailAction;
import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.SimpleReport;
import au.edu.eldevio.security.model.User;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SimpleReportAddAction {
  public static void display(HttpServletRequest request, HttpServletResponse response, boolean header)
      throws IOException {
    response.setContentType("text/html");
    User user = UserHelper.getUser(request);

    if (!user.can("SimpleReport", "Add")) {
      AuthorisationFailAction.display(request, response, true);
      return;
    }

    // A missing parameter leaves its field as an empty string, so the insert never receives null
    // for these three fields.
    String name = "";
    String description = "";
    String sqlQuery = "";
    if (request.getParameter("simple_report_name") != null) {
      name = request.getParameter("simple_report_name");
    }
    if (request.getParameter("simple_report_description") != null) {
      description = request.getParameter("simple_report_description");
    }
    if (request.getParameter("simple_report_sql_query") != null) {
      sqlQuery = request.getParameter("simple_report_sql_query");
    }

    SimpleReport report = new SimpleReport();
    report.setName(name);
    report.setDescription(description);
    report.setSqlQuery(sqlQuery);

    try {
      // The object returned by insert replaces the local one and supplies the name for the log
      // entry.
      report = DAOFactory.getSimpleReportFactory().insert(report);
      LogHelper.log(
          "SimpleReport",
          "Add",
          user.getPersonId(),
          "Added simple report named '" + report.getName(),
          request.getRemoteAddr());
    } catch (Exception e) {
        // On failure the exception message is stored under the session key "errors" for the list
        // page to show, and the method returns without logging.
        request.getSession().setAttribute("errors", e.getMessage());
        SimpleReportsAction.display(request, response, true);
      return;
    }

    SimpleReportsAction.display(request, response, true);
  }
}
