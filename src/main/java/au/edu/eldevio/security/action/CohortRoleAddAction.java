/*
 * Assigns a role to a group for ManageRoles callers, taking two passes when the role needs a
 * resource. The role's privileges are read first. If any privilege requires a resource and no
 * resource_uid was posted, an info message is stored and the resource selection page is shown; its
 * form posts back here with id, role_id and resource_uid. Otherwise a role allocation is inserted
 * and one permission is added for each resource-requiring privilege, all tied to the new
 * allocation. Changes to group 10 also reset the guest user, and the group roles page is shown at
 * the end or on error.
 */
package au.edu.eldevio.security.action;

import au.edu.eldevio.helper.StringHelper;
import au.edu.eldevio.security.LogHelper;
import au.edu.eldevio.security.UserHelper;
import au.edu.eldevio.security.dao.Cohort;
import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.Permission;
import au.edu.eldevio.security.dao.Privilege;
import au.edu.eldevio.security.dao.Role;
import au.edu.eldevio.security.dao.RoleAllocation;
import au.edu.eldevio.security.model.User;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CohortRoleAddAction {

	public static void display(HttpServletRequest request,
			HttpServletResponse response, boolean header) throws IOException {

		response.setContentType("text/html");

		// Check for authorised user
		User user = UserHelper.getUser(request);

		if (!user.can("System", "ManageRoles")) {
			AuthorisationFailAction.display(request, response, true);
			return;
		}

		// Sort out parameters
		long cohortId = 0;
		long roleId = 0;
		String resourceUid = null;
                    String resourceType = null;

		if (request.getParameter("id") != null) {
			cohortId = Long.parseLong(request.getParameter("id"));
		}

		if (request.getParameter("role_id") != null) {
			roleId = Long.parseLong(request.getParameter("role_id"));
		}

                    // The privilege list is read once and reused twice: to find the resource type
                    // here, and after the insert to create the permissions.
                    List<Privilege> privileges = DAOFactory.getPrivilegeFactory()
                                    .getByRoleId(roleId, 0, 100);

                    // If several privileges require a resource, the last one in the list sets
                    // resourceType, and every permission created below uses that single type.
                    for (Privilege privilege : privileges) {
                            if (privilege.isRequiresResource()) {
                                    resourceType = privilege.getResource();
                            }
                    }

                    // resource_uid is ignored for roles with no resource-requiring privilege, so
                    // such roles are inserted at once and never reach the selection page.
                    if (resourceType != null
                                    && request.getParameter("resource_uid") != null) {
                            resourceUid = request.getParameter("resource_uid");
                    }

		Role role = DAOFactory.getRoleFactory().get(roleId);
		Cohort cohort = DAOFactory.getCohortFactory().get(cohortId);

		// This indicates the role requires a resource
		if (resourceType != null && resourceUid == null) {

			// The selection page shows this message through SessionHelper. Returning right after
			// means nothing is inserted on this first pass.
			request.getSession().setAttribute(
					"info",
					"Adding <i>" + StringHelper.escapeHtml(cohort.getName())
							+ "</i> to <i>"
							+ StringHelper.escapeHtml(role.getName())
							+ "</i> requires a " + resourceType
							+ " to be selected");

			CohortRoleResourceSelectAction.display(request, response, true);

			return;
		}

		// If no problems, insert the roleallocation and redirect to new page
		try {

			RoleAllocation ra = new RoleAllocation();
			ra.setCohortId(cohortId);
			ra.setRoleId(roleId);
			// The allocation returned by insert supplies the id that links each permission to it,
			// and the role id copied into each permission.
			ra = DAOFactory.getRoleAllocationFactory().insert(ra);

			// insert a permission on the selected resource for each privilege of the role that requires one
			for (Privilege privilege : privileges) {

				if (privilege.isRequiresResource()) {
					Permission permission = new Permission();
					// Every permission gets the same resourceUid and resourceType; only the action
					// differs from one privilege to the next.
					permission.setResourceUid(resourceUid);
					permission.setResource(resourceType);
					permission.setRoleAllocationId(ra.getId());
					permission.setRoleId(ra.getRoleId());
					permission.setAction(privilege.getAction());

					DAOFactory.getPermissionFactory().insert(permission);
				}
			}

			LogHelper.log("System", "RoleManage", user.getPersonId(),
					"Add new role " + role.getName() + " to group '"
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

		// redirect to new page
		CohortRolesAction.display(request, response, true);
	}

}
