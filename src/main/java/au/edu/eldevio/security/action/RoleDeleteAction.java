package au.edu.eldevio.security.action;

import au.edu.eldevio.security.LogHelper;
import au.edu.eldevio.security.UserHelper;
import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.Role;
import au.edu.eldevio.security.model.User;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Delete an existing role on the system
 */
public class RoleDeleteAction {


	/**
	 * Delete an existing role on the system
	 */
	public static void display(HttpServletRequest request, HttpServletResponse response, boolean header) throws IOException {
		// Initialisation
		response.setContentType("text/html");

		// Ensure that the current user has permission
		User user = UserHelper.getUser(request);
		// The permission check runs before the id is parsed or anything is deleted.
		if (! user.can("System", "ManageRoles")) {
			AuthorisationFailAction.display(request, response, true);
			return;
		}

		// Set values
		long roleId = 0;
		// If the id parameter is missing, roleId stays 0 and the lookup below runs with that
		// value.
		if (request.getParameter("id") != null) {
			roleId = Long.parseLong(request.getParameter("id"));
		}

		// Fetch the role from the database, and validate
		Role role = null;
		try {
			role = DAOFactory.getRoleFactory().get(roleId);
		} catch (Exception e) {
			request.getSession().setAttribute("errors", e.getMessage());
			RolesAction.display(request, response, true);
			return;
		}

		StringBuffer warnings = new StringBuffer();
		// A null role means no row has this id, for example after another request already deleted
		// it.
		if (role == null) {
			warnings.append("<li>Role does not exist in the system. It was probably just deleted by someone else.</li>");
		}

		if (warnings.length() > 0) {
			request.getSession().setAttribute("errors", warnings.toString());
			RolesAction.display(request, response, true);
			return;
		}

		// Delete the role from the database
		try {
			// Permissions and privileges for the role are removed before the role itself, so no
			// remaining rows refer to its id.
			DAOFactory.getPermissionFactory().deleteByRoleId(roleId);
			DAOFactory.getPrivilegeFactory().deleteByRoleId(roleId);
			DAOFactory.getRoleFactory().delete(roleId);
			// The name comes from the role fetched before deletion, because the row no longer
			// exists by now.
			LogHelper.log("System", "RoleManage", user.getPersonId(), "Removed role '"+role.getName()+"' and all associated privileges", request.getRemoteAddr());
		} catch (Exception e) {
			request.getSession().setAttribute("errors", e.getMessage());
			RolesAction.display(request, response, true);
			return;
		}

		// Reset the guest user in case their roles were deleted
		UserHelper.resetGuestUser();

		// Display role page again
		RolesAction.display(request, response, true);
	}
}
