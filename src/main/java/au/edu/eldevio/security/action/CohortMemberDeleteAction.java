/*
 * Removes one person from one group when a ManageGroup caller posts the member list form, then
 * returns to that group's member list. The group and person are loaded from the id and person_id
 * parameters, defaulting to 0, so that their names can go into the log entry. Any exception,
 * including one from a non-numeric id, is stored in the session's errors attribute and the member
 * list is shown again. That list reads the same id parameter.
 */
package au.edu.eldevio.security.action;

import au.edu.eldevio.security.LogHelper;
import au.edu.eldevio.security.UserHelper;
import au.edu.eldevio.security.dao.Cohort;
import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.Person;
import au.edu.eldevio.security.model.User;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CohortMemberDeleteAction {

	public static void display(HttpServletRequest request,
			HttpServletResponse response, boolean header) throws IOException {

		response.setContentType("text/html");

		// Check for authorised user
		User user = UserHelper.getUser(request);

		if (!user.can("System", "ManageGroup")) {
			AuthorisationFailAction.display(request, response, true);
			return;
		}

		try {

			// Both ids default to 0 when their parameters are missing.
			long personId = 0;
			long groupId = 0;

			// Where we came from
			if (request.getParameter("id") != null) {
				groupId = Long.parseLong(request.getParameter("id"));
			}

			Cohort cohort = DAOFactory.getCohortFactory().get(groupId);

			if (request.getParameter("person_id") != null) {
				personId = Long.parseLong(request.getParameter("person_id"));
			}

			Person person = DAOFactory.getPersonFactory().get(personId);

			// Remove the membership only if it exists, and only on a post of the member list's
			// form, which carries the session's token
			if (request.getParameter("token") != null
					&& request.getParameter("token").equals(request.getSession().getAttribute("token"))
					&& DAOFactory.getPersonCohortFactory().getByPersonIdCohortId(
					personId, groupId, 0, 1).size() > 0) {

				// A repeated post for a pair that has already been removed finds no membership, so
				// nothing is deleted or logged a second time.
				DAOFactory.getPersonCohortFactory().deleteByPersonIdCohortId(
						personId, groupId);

				// The entry is logged under the Person/update category, with the caller's person
				// id and remote address.
				LogHelper.log("Person", "update", user.getPersonId(),
						"Remove person '" + person.getName()
                                                        + "' from group '"
                                                        + cohort.getName()
                                                        + "'", request
								.getRemoteAddr());

			}

		} catch (Exception e) {
			request.getSession().setAttribute("errors", e.getMessage());
			CohortMembersAction.display(request, response, true);
			return;
		}

		// redirect to where we came from
		CohortMembersAction.display(request, response, true);
	}

}
