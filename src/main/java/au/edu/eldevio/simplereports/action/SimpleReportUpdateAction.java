/*
 * Saves changes to one report: after the SimpleReport Update permission check it loads the report
 * by id, overwrites only the fields whose parameters are present, stores it, and then shows either
 * the list or the edit form.
 */
package au.edu.eldevio.simplereports.action;

import au.edu.eldevio.security.UserHelper;
import au.edu.eldevio.security.action.AuthorisationFailAction;
import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.SimpleReport;
import au.edu.eldevio.security.model.User;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SimpleReportUpdateAction {
  public static void display(HttpServletRequest request, HttpServletResponse response, boolean header)
      throws IOException {
    response.setContentType("text/html");

    User user = UserHelper.getUser(request);
    long id = Long.parseLong(request.getParameter("id"));

    if (!user.can("SimpleReport", "Update")) {
      AuthorisationFailAction.display(request, response, true);
      return;
    }

    SimpleReport report = DAOFactory.getSimpleReportFactory().get(id);

    // An absent parameter keeps the stored value, so a partial post changes only the fields it
    // sends.
    if (request.getParameter("simple_report_name") != null) {
      report.setName(request.getParameter("simple_report_name"));
    }
    if (request.getParameter("simple_report_description") != null) {
      report.setDescription(request.getParameter("simple_report_description"));
    }
    if (request.getParameter("simple_report_sql_query") != null) {
      report.setSqlQuery(request.getParameter("simple_report_sql_query"));
    }

    DAOFactory.getSimpleReportFactory().update(report);

    // Routing example: "Save report" sends save_button="Save report", which is non-null and lacks
    // "preview", so the list is shown; "Save and preview report" leaves save_button null, so the
    // edit form is shown and previews the report.
    if (request.getParameter("save_button") == null
        || request.getParameter("save_button").contains("preview")) {
      // Without a plain save, return to the edit form.
      SimpleReportEditAction.display(request, response, true);
      return;
    }

    SimpleReportsAction.display(request, response, true);
  }
}
