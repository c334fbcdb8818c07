/*
 * Removes one privilege, given by "privilege_id", from its role, together with the role's
 * permissions for the same resource and action. The caller needs "System"/"ManageRoles". If
 * loading the privilege throws, the roles page is shown. A privilege that no longer exists, a
 * failed delete and a successful delete all end on the privileges page, with any message in the
 * session "errors" attribute.
 */
package au.edu.eldevio.security.action;

import au.edu.eldevio.security.LogHelper;
import au.edu.eldevio.security.UserHelper;
import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.Privilege;
import au.edu.eldevio.security.dao.Role;
import au.edu.eldevio.security.model.User;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrivilegeDeleteAction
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

		long privilegeId = 0;
		// A missing parameter leaves the id at 0 for the lookup.
		if(request.getParameter("privilege_id") != null) privilegeId = Long.parseLong(request.getParameter("privilege_id"));
		
		Privilege privilege = null;
		try
		{
			privilege = DAOFactory.getPrivilegeFactory().get(privilegeId);
		}
		catch(Exception e)
		{
			request.getSession().setAttribute("errors", e.getMessage());
			RolesAction.display(request, response, true);
			return;
		}
		// The role is loaded only when the privilege exists; its name is needed for the log entry.
		Role role = privilege == null ? null : DAOFactory.getRoleFactory().get(privilege.getRoleId());

		StringBuffer warnings = new StringBuffer();
		// A null lookup result is reported as a privilege that is already gone rather than as an
		// exception.
		if(privilege == null) warnings.append("<li>Privilege does not exist in the system. It was probably just deleted by someone else.</li>");

		if(warnings.length() > 0)
		{
			request.getSession().setAttribute("errors", warnings.toString());
			PrivilegesAction.display(request, response, true);
			return;
		}
		
		try
		{
			// Permissions for this role, resource and action are deleted before the privilege
			// itself; an exception from either call skips the log entry and shows its message.
			DAOFactory.getPermissionFactory().deleteByRoleIdResourceAction(privilege.getRoleId(), privilege.getResource(), privilege.getAction());
			DAOFactory.getPrivilegeFactory().delete(privilegeId);
			LogHelper.log("System", "RoleManage", user.getPersonId(), "Role '" + role.getName() + "' removed privilege '" + privilege.getResource() + "." + privilege.getAction() + "' " + (privilege.isRequiresResource() ? "(" : "(Not ") + "resource restricted)", request.getRemoteAddr());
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
