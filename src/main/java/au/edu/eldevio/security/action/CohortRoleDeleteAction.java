/*
 * Removes one role allocation from a group for ManageRoles callers. The allocation's permissions
 * are deleted first, then the allocation itself, and the change is logged with the role and group
 * names. Missing id or role_allocation parameters leave 0. Any exception inside the try, such as a
 * failed lookup, is stored in the session's errors attribute before the group roles page is shown.
 * The guest user is reset only after a successful removal from group 10.
 */
package au.edu.eldevio.security.action;

import au.edu.eldevio.security.LogHelper;
import au.edu.eldevio.security.UserHelper;
import au.edu.eldevio.security.dao.Cohort;
import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.Role;
import au.edu.eldevio.security.dao.RoleAllocation;
import au.edu.eldevio.security.model.User;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CohortRoleDeleteAction {

	public static void display(HttpServletRequest request,
			HttpServletResponse response, boolean header) throws IOException {

		response.setContentType("text/html");

		// Check for authorised user
		User user = UserHelper.getUser(request);

		if (!user.can("System", "ManageRoles")) {
			AuthorisationFailAction.display(request, response, true);
			return;
		}

		long cohortId = 0;
		long roleAllocationId = 0;

		// Where we came from
		if (request.getParameter("id") != null) {
			cohortId = Long.parseLong(request.getParameter("id"));
		}

		if (request.getParameter("role_allocation") != null) {
			// These parses sit outside the try, so a non-numeric parameter throws out of display
			// instead of becoming an error message.
			roleAllocationId = Long.parseLong(request
					.getParameter("role_allocation"));
		}

		try {

			Cohort cohort = DAOFactory.getCohortFactory().get(cohortId);

			// The allocation is read before it is deleted because its role id is needed to fetch
			// the role name for the log.
			RoleAllocation ra = DAOFactory.getRoleAllocationFactory().get(
					roleAllocationId);
			Role role = DAOFactory.getRoleFactory().get(ra.getRoleId());

			// Permissions refer to the allocation by id, so they are removed before it.
			DAOFactory.getPermissionFactory().deleteByRoleAllocationId(
					roleAllocationId);
			DAOFactory.getRoleAllocationFactory().delete(roleAllocationId);

			LogHelper.log("System", "RoleManage", user.getPersonId(),
					"Removed role " + role.getName() + " from group '"
							+ cohort.getName() + "'", request.getRemoteAddr());
		} catch (Exception e) {
			request.getSession().setAttribute("errors", e.getMessage());
			CohortRolesAction.display(request, response, true);
			return;
		}

		// if this cohort is the guests cohort, reset the guest user
		if (cohortId == 10) {
			UserHelper.resetGuestUser();
		}

		// redirect to where we came from
		CohortRolesAction.display(request, response, true);
	}

}
