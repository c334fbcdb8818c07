/*
 * Gives a person a role by inserting a role allocation, plus one permission row for each of the
 * role's privileges that requires a resource. If the role needs a resource and none was submitted,
 * it stores an info message and shows PersonRoleResourceSelectAction. That action's form posts
 * back here with "resource_uid" filled in. Errors during saving are stored in the session, and
 * both outcomes end on PersonRolesAction.
 */
package au.edu.eldevio.security.action;

import au.edu.eldevio.helper.StringHelper;
import au.edu.eldevio.security.LogHelper;
import au.edu.eldevio.security.UserHelper;
import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.Permission;
import au.edu.eldevio.security.dao.Person;
import au.edu.eldevio.security.dao.Privilege;
import au.edu.eldevio.security.dao.Role;
import au.edu.eldevio.security.dao.RoleAllocation;
import au.edu.eldevio.security.model.User;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * Allocate new role to a user
 */
public class PersonRoleAddAction {

    public static void display(HttpServletRequest request,HttpServletResponse response,boolean header) throws IOException {
        response.setContentType("text/html");

        User user = UserHelper.getUser(request);

         if (!user.can("System", "ManageRoles")) {
            AuthorisationFailAction.display(request, response, true);
            return;
         }

        // Absent parameters leave the ids at 0 and the resource fields null.
        long personId = 0;
        long roleId = 0;
        String resourceUid = null;
        String resourceType = null;

        if (request.getParameter("id") != null)
            personId = Long.parseLong(request.getParameter("id"));

        if (request.getParameter("role_id") != null)
            roleId = Long.parseLong(request.getParameter("role_id"));

        // Get the person being updated
        Person person = DAOFactory.getPersonFactory().get(personId);

        Role role = DAOFactory.getRoleFactory().get(roleId);

        // Up to 100 privileges are read for the role. They are used both to find the resource type
        // and to create permissions.
        List<Privilege> privileges = DAOFactory.getPrivilegeFactory().getByRoleId(roleId, 0, 100);

        // If several privileges require a resource, the last one's resource type wins, and that
        // type is applied to every permission created below.
        for (Privilege privilege : privileges) {
            if (privilege.isRequiresResource())
                resourceType = privilege.getResource();
        }

        if (resourceType != null && request.getParameter("resource_uid") != null) {
            resourceUid = request.getParameter("resource_uid");
        }

        // A resource is needed but none has been chosen yet, so nothing is saved on this request.
        if (resourceType != null && resourceUid == null) {
            request.getSession().setAttribute("info", "Adding <i>"+StringHelper.escapeHtml(person.getName())+"</i> to <i>"+StringHelper.escapeHtml(role.getName())+"</i> requires a " + resourceType + " to be selected");
            PersonRoleResourceSelectAction.display(request,response,true);
            return;
        }

        try {
            RoleAllocation ra = new RoleAllocation();
            ra.setPersonId(personId);
            ra.setRoleId(roleId);
            // insert returns the allocation with its id, which each permission row references.
            ra =  DAOFactory.getRoleAllocationFactory().insert(ra);

            // Privileges that do not require a resource get no permission row here.
            for (Privilege privilege : privileges) {
                if (privilege.isRequiresResource()) {
                    Permission permission = new Permission();
                    permission.setResourceUid(resourceUid);
                    permission.setResource(resourceType);
                    permission.setRoleAllocationId(ra.getId());
                    permission.setRoleId(ra.getRoleId());
                    // Each permission carries its privilege's action. All of them share the same
                    // allocation, role, resource type and uid.
                    permission.setAction(privilege.getAction());
                    DAOFactory.getPermissionFactory().insert(permission);
                }
            }

            LogHelper.log("System", "RoleManage", user.getPersonId(), "Add new role " + role.getName()+" to person '" + person.getName() + "'", request.getRemoteAddr());
        } catch (Exception e) {
            request.getSession().setAttribute("errors", e.getMessage() == null ? null : StringHelper.escapeHtml(e.getMessage()));
            PersonRolesAction.display(request,response,true);
            return;
        }



        PersonRolesAction.display(request,response,true);
    }

}
