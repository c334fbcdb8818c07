package au.edu.eldevio.security.action;

import au.edu.eldevio.security.LogHelper;
import au.edu.eldevio.security.UserHelper;
import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.Role;
import au.edu.eldevio.security.model.User;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Add a new role to the system
 */
public class RoleAddAction {


	/**
	 * Add a new role to the system
	 */
	public static void display(HttpServletRequest request, HttpServletResponse response, boolean header) throws IOException {
		// Initialisation
		response.setContentType("text/html");
		ResourceBundle messages = ResourceBundle.getBundle("security");

		// Ensure the user has permission to access this page
		User user = UserHelper.getUser(request);
		// The permission check comes before any parameter is read or any data is queried.
		if (! user.can("System", "ManageRoles")) {
			AuthorisationFailAction.display(request, response, true);
			return;
		}

		// Initialise the new role object
		Role newRole = new Role();
		newRole.setName(request.getParameter("role_name"));

		// Validate the values
		StringBuffer warnings = new StringBuffer();
		// Names shorter than 5 characters are rejected. Both checks always run, so both messages
		// can appear together.
		if (newRole.getName().length() < 5) {
			warnings.append("<li>"+messages.getString("role.name.length.error")+"</li>");
		}
		// A single matching row is enough to show the name is taken, so at most one is fetched.
		if (DAOFactory.getRoleFactory().getByName(newRole.getName(), 0, 1).size() > 0) {
			warnings.append("<li>"+messages.getString("role.name.duplicate.error")+"</li>");
		}

		if (warnings.length() > 0) {
			request.getSession().setAttribute("errors", warnings.toString());
			RolesAction.display(request, response, true);
			return;
		}

		// Try to save
		try {
			// The role returned by insert replaces the local one, and the log line reads its name
			// from that object.
			newRole = DAOFactory.getRoleFactory().insert(newRole);
			LogHelper.log("System", "RoleManage", user.getPersonId(), "Add new role with name '"+newRole.getName()+"'", request.getRemoteAddr());
		} catch (Exception e) {
			// The exception message is stored for RolesAction to show in its error box.
			request.getSession().setAttribute("errors", e.getMessage());
			RolesAction.display(request, response, true);
			return;
		}

		// Display role page again
		RolesAction.display(request, response, true);
	}
}
