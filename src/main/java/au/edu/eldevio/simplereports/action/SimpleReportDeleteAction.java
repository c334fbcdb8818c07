/*
 * Deletes one report named by the id parameter after checking the SimpleReport Delete permission,
 * logs the removal, and redisplays the report list.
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

public class SimpleReportDeleteAction {
  public static void display(HttpServletRequest request, HttpServletResponse response, boolean header)
      throws IOException {
    response.setContentType("text/html");

    User user = UserHelper.getUser(request);

    if (!user.can("SimpleReport", "Delete")) {
      AuthorisationFailAction.display(request, response, true);
      return;
    }

    try {
      long id = Long.parseLong(request.getParameter("id"));
      // The report is read before deletion so its name is still available for the log entry.
      SimpleReport report = DAOFactory.getSimpleReportFactory().get(id);
      DAOFactory.getSimpleReportFactory().delete(id);

      LogHelper.log(
          "SimpleReport",
          "Delete",
          user.getPersonId(),
          "Removed simple report named '" + report.getName(),
          request.getRemoteAddr());
    } catch (Exception e) {
        // Any exception, such as NumberFormatException from a missing or non-numeric id, is
        // reported through the session "errors" message, and the list is shown instead.
        request.getSession().setAttribute("errors", e.getMessage());
        SimpleReportsAction.display(request, response, true);
      return;
    }

    SimpleReportsAction.display(request, response, true);
  }
}
