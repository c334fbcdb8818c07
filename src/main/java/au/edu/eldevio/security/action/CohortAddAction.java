/*
 * Creates a group from the posted group_name for callers with the ManageGroup permission, then
 * hands rendering to the groups list page. Validation gathers every problem as an HTML list item
 * in one buffer, so a short name and a duplicate name are reported together. Any warnings, or an
 * exception from the insert, go into the session's errors attribute before the list is shown. A
 * successful insert is logged with the caller's person id and remote address.
 */
package au.edu.eldevio.security.action;

import au.edu.eldevio.security.LogHelper;
import au.edu.eldevio.security.UserHelper;
import au.edu.eldevio.security.dao.Cohort;
import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.model.User;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CohortAddAction {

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

		// Sort out parameters
		Cohort cohort = new Cohort();

		cohort.setName(request.getParameter("group_name"));

		// Data validation
		StringBuffer warnings = new StringBuffer();

		// Names shorter than five characters are rejected: for example, 'Math' has length 4 and
		// fails, while 'Maths' has length 5 and passes.
		if (cohort.getName().length() < 5) {
			warnings.append("<li>"
					+ messages.getString("cohort.name.length.error") + "</li>");
		}

		// Check for identical names
		if (DAOFactory.getCohortFactory().getByName(cohort.getName(), 0, 1)
				.size() > 0) {
			// Any non-empty result from the name lookup counts as a duplicate, whatever the length
			// check found.
			warnings.append("<li>"
					+ messages.getString("cohort.name.duplicate.error")
					+ "</li>");
		}

		// If we had any problems, report them and exit
		if (warnings.length() > 0) {
			request.getSession().setAttribute("errors", warnings.toString());
			CohortsAction.display(request, response, true);
			return;
		}

		// If we didn't have any problems, insert the cohort
		try {
			// The cohort returned by insert replaces the local one, so the log entry uses what the
			// factory hands back.
			cohort = DAOFactory.getCohortFactory().insert(cohort);

			LogHelper.log("System", "RoleManage", user.getPersonId(),
					"Add new group with name '" + cohort.getName(), request
							.getRemoteAddr());

		} catch (Exception e) {
			// Here the exception message becomes the whole error text, in place of the list items
			// built above.
			request.getSession().setAttribute("errors", e.getMessage());
			CohortsAction.display(request, response, true);
			return;
		}

		// redirect to new page
		CohortsAction.display(request, response, true);
	}

}
