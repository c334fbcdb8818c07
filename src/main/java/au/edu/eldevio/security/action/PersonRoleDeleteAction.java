/*
 * Removes one role allocation from a person, identified by the "role_allocation" parameter, along
 * with the permissions attached to it, and then logs the removal. The person and role are looked
 * up only for the log text. Any exception stores its escaped message in the session, and both
 * paths end on PersonRolesAction.
 */
package au.edu.eldevio.security.action;

import au.edu.eldevio.helper.StringHelper;
import au.edu.eldevio.security.LogHelper;
import au.edu.eldevio.security.UserHelper;
import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.Person;
import au.edu.eldevio.security.dao.Role;
import au.edu.eldevio.security.dao.RoleAllocation;
import au.edu.eldevio.security.model.User;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * Deallocate a role from a user
 */
public class PersonRoleDeleteAction {

    public static void display(HttpServletRequest request,HttpServletResponse response,boolean header) throws IOException {
        response.setContentType("text/html");

        User user = UserHelper.getUser(request);

         if (!user.can("System", "ManageRoles")) {
            AuthorisationFailAction.display(request, response, true);
            return;
         }

        long personId = 0;
        long roleAllocationId = 0;

        if (request.getParameter("id") != null)
            personId = Long.parseLong(request.getParameter("id"));

        // A missing parameter leaves the allocation id at 0.
        if (request.getParameter("role_allocation") != null)
            roleAllocationId = Long.parseLong(request.getParameter("role_allocation"));

        try {
            // Get the person being updated
            Person person = DAOFactory.getPersonFactory().get(personId);

            // Get the role allocation record
            RoleAllocation ra =  DAOFactory.getRoleAllocationFactory().get(roleAllocationId);

            // If the allocation lookup returns null, this call throws, and the catch below runs
            // before anything is deleted. Permissions referencing the allocation are then deleted
            // before the allocation itself.
            Role role = DAOFactory.getRoleFactory().get(ra.getRoleId());

            // Delete the permissions for this roleallocation
            DAOFactory.getPermissionFactory().deleteByRoleAllocationId(roleAllocationId);
            // Delete the roleallocation itself
            DAOFactory.getRoleAllocationFactory().delete(roleAllocationId);

            // Logging comes after both deletes, so a failed delete produces no log entry.
            LogHelper.log("System", "RoleManage", user.getPersonId(), "Person '" + person.getName() + "' removed from the '" + role.getName() + "' role.", request.getRemoteAddr());
        } catch (Exception e) {
            request.getSession().setAttribute("errors", e.getMessage() == null ? null : StringHelper.escapeHtml(e.getMessage()));
            PersonRolesAction.display(request,response,true);
            return;
        }

        PersonRolesAction.display(request,response,true);
    }

}
