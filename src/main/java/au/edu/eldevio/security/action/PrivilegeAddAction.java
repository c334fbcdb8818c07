/*
 * Grants a privilege to a role from the privileges form. It takes the role "id", a "resource"
 * value of the form "Resource.Action" and the "resource_restricted" checkbox, and inserts them as
 * a new Privilege after checking them. The caller needs "System"/"ManageRoles". Success and
 * failure both end on the privileges page, and any failure message is put in the session "errors"
 * attribute.
 */
package au.edu.eldevio.security.action;

import au.edu.eldevio.security.LogHelper;
import au.edu.eldevio.security.UserHelper;
import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.Privilege;
import au.edu.eldevio.security.dao.Role;
import au.edu.eldevio.security.model.User;
import au.edu.eldevio.security.resource.ResourceFactory;
import au.edu.eldevio.security.resource.ResourceManager;

import java.io.IOException;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrivilegeAddAction
{

	public static void display(HttpServletRequest request, HttpServletResponse response, boolean header) throws IOException
	{
		response.setContentType("text/html");
		User user = UserHelper.getUser(request);
		
		if(!user.can("System", "ManageRoles"))
		{
			AuthorisationFailAction.display(request, response, true);
			return;
		}

		long roleId = 0;
		String resource = "";
		String action = "";
		boolean resourceRestricted = false;
		
		if(request.getParameter("id") != null) roleId = Long.parseLong(request.getParameter("id"));
		if(request.getParameter("resource") != null) resource = request.getParameter("resource");
		// The checkbox counts as ticked whenever the parameter is present, whatever its value.
		if(request.getParameter("resource_restricted") != null) resourceRestricted = true;
		
		Role role = DAOFactory.getRoleFactory().get(roleId);

		// The selected value has the form "Resource.Action"
		String[] parts = resource.split("\\.");
		// Example: "Person.Update" gives resource "Person" and action "Update"; the dot is escaped
		// because split takes a regular expression.
		resource = parts[0];
		action = parts[1];
		
		Privilege privilege = new Privilege();
		privilege.setResource(resource);
		privilege.setAction(action);
		privilege.setRoleId(roleId);
		privilege.setRequiresResource(resourceRestricted);
		
		try 
		{
			// Only an existing role takes a privilege, and only one that a resource offers
			if(role == null) throw new IOException("Role does not exist");
			ResourceManager manager = ResourceFactory.getResourceManager(resource);
			// An unknown resource type and an action that type does not list both produce the same
			// message.
			if(manager == null || !Arrays.asList(manager.getActions()).contains(action)) throw new IOException("No such privilege");
			privilege = DAOFactory.getPrivilegeFactory().insert(privilege);
			// The log entry is written only after the insert returns, and reads "(resource
			// restricted)" or "(Not resource restricted)".
			LogHelper.log("System", "RoleManage", user.getPersonId(), "Role '" + role.getName() + "' granted privilege '" + resource + "." + action + "' " + (resourceRestricted ? "(" : "(Not ") + "resource restricted)", request.getRemoteAddr());
		}
		catch (Exception e)
		{
			request.getSession().setAttribute("errors", e.getMessage());
			PrivilegesAction.display(request, response, true);
			return;
		}
		
		PrivilegesAction.display(request, response, true);
	}

}
