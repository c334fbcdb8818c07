/*
 * Renders the form that picks a resource for a role being assigned to a group; the role add action
 * shows it when that role requires a resource. It reads id and role_id and finds the resource type
 * from the role's privileges. It then lists every resource of that type, from the ResourceManager
 * that ResourceFactory returns, as options in a select. The form posts id, role_id and the chosen
 * resource_uid back to group.role.add, which inserts the allocation and its permissions. The
 * header flag controls the layout wrapper, and session errors and info messages, such as the add
 * action's, appear above the form.
 */
package au.edu.eldevio.security.action;

import au.edu.eldevio.helper.SessionHelper;
import au.edu.eldevio.helper.StringHelper;
import au.edu.eldevio.security.Settings;
import au.edu.eldevio.security.UserHelper;
import au.edu.eldevio.security.dao.Cohort;
import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.Privilege;
import au.edu.eldevio.security.dao.Role;
import au.edu.eldevio.security.model.User;
import au.edu.eldevio.security.resource.Resource;
import au.edu.eldevio.security.resource.ResourceFactory;
import au.edu.eldevio.security.resource.ResourceManager;
import au.edu.eldevio.template.LayoutHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CohortRoleResourceSelectAction {

	public static void display(HttpServletRequest request,
			HttpServletResponse response, boolean header) throws IOException {

		response.setContentType("text/html");
		PrintWriter out = response.getWriter();

		ResourceBundle messages = ResourceBundle.getBundle("security");

		User user = UserHelper.getUser(request);

		// Parameters default to 0 when absent, as in the add action, so both pages resolve the
		// same group and role.
		long cohortId = 0;
		long roleId = 0;
		String resourceType = null;

		if (request.getParameter("id") != null) {
			cohortId = Long.parseLong(request.getParameter("id"));
		}

		if (request.getParameter("role_id") != null) {
			roleId = Long.parseLong(request.getParameter("role_id"));
		}

		List<Privilege> privileges = DAOFactory.getPrivilegeFactory()
				.getByRoleId(roleId, 0, 100);

		// As in the add action, the last resource-requiring privilege decides the type, so the
		// resources listed here are of the type the add action will store.
		for (Privilege privilege : privileges) {
			if (privilege.isRequiresResource()) {
				resourceType = privilege.getResource();
			}
		}

		// The group and role are loaded before the ManageRoles check below, but a caller without
		// that permission still gets only the authorisation failure page.
		Cohort cohort = DAOFactory.getCohortFactory().get(cohortId);
		Role role = DAOFactory.getRoleFactory().get(roleId);

		// Check for authorised user
		if (!user.can("System", "ManageRoles")) {
			AuthorisationFailAction.display(request, response, true);
			return;
		}

		// display the page
		String heading = new MessageFormat(messages
				.getString("grouproles.heading"))
				.format(new Object[] { StringHelper.escapeHtml(cohort.getName()) });
		// The heading reuses the group roles text, filled in with the escaped group name.
		if (header) {
			LayoutHelper.headerTitled(out, heading);

			LayoutHelper.menubar(out, user);

			// breadcrumbs
			out.println("<div id=\"breadcrumbs\">");

			out.println(Settings.breadcrumbHtml);

			out.println("<a href=\"" + Settings.baseUrl + "/administration\">"
					+ messages.getString("administration.heading")
					+ "</a> &gt;");
			out.println("<a href=\"" + Settings.baseUrl + "/groups\">"
					+ messages.getString("groups.heading") + "</a> &gt;");
			out.println(heading);

			out.println("</div>");

			out.println("<div id=\"content\" class=\"noprinturls\">");

		}

		if (SessionHelper.checkMessage(request, "errors")) {
			out.print("<div class=\"error\"><p><ul>"
					+ SessionHelper.getMessage(request, "errors")
					+ "</ul></div>");
		}

		if (SessionHelper.checkMessage(request, "info")) {
			out.print("<div class=\"info\">"
					+ SessionHelper.getMessage(request, "info") + "</div>");
		}

		out.println("<h2>" + resourceType + " selection</h2>");
		out.println("<p>This role requires a speciffic resource for it to be applied.</p>");

		// add form
		out.println("<div><form method=\"post\" action=\"" + Settings.baseUrl
				+ "/group.role.add\" class=\"contentform\" id=\"role_add\">");
		// The hidden fields carry the ids of the loaded group and role, so the add action receives
		// the same id and role_id on its second pass.
		out.println("<input type=\"hidden\" name=\"id\" value=\""
				+ cohort.getId() + "\" />");
		out.println("<input type=\"hidden\" name=\"role_id\" value=\""
				+ role.getId() + "\" />");
		out.println("<h4>Add new role</h4>");

		out.println("<label for='role_id' class='firstquestion'>");
		out.println("<span class='question'>Role</span>");
		out.println("<span class='answer'>"
				+ StringHelper.escapeHtml(role.getName()) + "</span>");
		out.println("</label>");
		out.println("");

		// Resources
		out.println("<label for='resource_uid'>");
		// The resource type string is written as both the section heading above and this label.
		out.println("<span class='question'>" + resourceType + "</span>");
		out.println("<span class='answer'><select name=\"resource_uid\" id=\"resource_uid\">");
		// The type string selects the ResourceManager. Each resource's uid becomes the option
		// value that is posted as resource_uid, with both uid and name escaped.
		ResourceManager manager = ResourceFactory
				.getResourceManager(resourceType);
		for (Resource resource : manager.getAll()) {
			out.print("<option value=\""
					+ StringHelper.escapeHtml(resource.getUid()) + "\">"
					+ StringHelper.escapeHtml(resource.getName()));
			out.println("</option>");
		}
		out.println("</select></span>");
		out.println("</label>");
		out.println("");

		// Submit button
		out.println("<div class='submit'><input type=\"submit\" value=\"Add role\"/></div>");
		out.println("</form></div>");

		// Closes the content div opened in the header branch above.
		if (header) {
			// Standard end of page
			out.println("</div>");

			LayoutHelper.footer(out);
		}

	}

}
