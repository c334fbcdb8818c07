/*
 * Deletes the group named by the id parameter for ManageGroup callers. It removes the group's role
 * allocations first, then its person memberships, then the group row itself, and logs the removal.
 * A failed lookup sends its error to the roles page. Validation problems, delete failures and
 * success all end on the groups list page, with any message left in the session's errors
 * attribute.
 */
package au.edu.eldevio.security.action;

import au.edu.eldevio.helper.StringHelper;
import au.edu.eldevio.security.LogHelper;
import au.edu.eldevio.security.UserHelper;
import au.edu.eldevio.security.dao.Cohort;
import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.model.User;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CohortDeleteAction {

	public static void display(HttpServletRequest request,
			HttpServletResponse response, boolean header) throws IOException {

		response.setContentType("text/html");

		ResourceBundle messages = ResourceBundle.getBundle("security");

		// Check for authorised user
		User user = UserHelper.getUser(request);

		if (!user.can("System", "ManageGroup")) {
			AuthorisationFailAction.display(request, response, true);
			return;
		}

		// Get the cohort to be deleted
		long cohortId = 0;

		// Without an id parameter, cohortId stays 0 and is looked up like any other id.
		if (request.getParameter("id") != null) {
			cohortId = Long.parseLong(request.getParameter("id"));
		}

		Cohort cohort = null;
		try {
			cohort = DAOFactory.getCohortFactory().get(cohortId);
		} catch (Exception e) {
			request.getSession().setAttribute("errors", e.getMessage());
			RolesAction.display(request, response, true);
			return;
		}

		// Data validation on the cohort we're about to delete
		StringBuffer warnings = new StringBuffer();

		// A null result from get means no group has that id.
		if (cohort == null) {
			warnings.append(messages.getString("cohort.missing.delete.error"));
		}

		// Groups 10, 20 and 30 are refused whatever their names. The name is escaped because the
		// warning is written into HTML.
		if (cohortId == 10 || cohortId == 20 || cohortId == 30) {
			warnings.append("The <i>" + StringHelper.escapeHtml(cohort.getName())
					+ "</i> group may not be deleted.");
		}

		// If we had any problems, report them and exit
		if (warnings.length() > 0) {
			request.getSession().setAttribute("errors", warnings.toString());
			CohortsAction.display(request, response, true);
			return;
		}

		// If we didn't have any problems, delete the cohort
		try {
			// Rows that point at the group by id are removed before the group itself, so no
			// allocation or membership is left referring to a deleted group.
			DAOFactory.getRoleAllocationFactory().deleteByCohortId(cohortId);
			DAOFactory.getPersonCohortFactory().deleteByCohortId(cohortId);
			DAOFactory.getCohortFactory().delete(cohortId);

			// cohort was read before the deletes, so its name is still available for the log
			// entry.
			LogHelper.log("System", "RoleManage", user.getPersonId(),
					"Removed group '" + cohort.getName() + "' from system",
					request.getRemoteAddr());

		} catch (Exception e) {
			request.getSession().setAttribute("errors", e.getMessage());
			CohortsAction.display(request, response, true);
			return;
		}

		// redirect to new page
		CohortsAction.display(request, response, true);
	}

}
