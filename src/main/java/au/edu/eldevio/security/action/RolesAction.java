package au.edu.eldevio.security.action;

import au.edu.eldevio.helper.SessionHelper;
import au.edu.eldevio.helper.StringHelper;
import au.edu.eldevio.security.Settings;
import au.edu.eldevio.security.UserHelper;
import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.RoleInfoResult;
import au.edu.eldevio.security.model.User;
import au.edu.eldevio.security.resource.ResourceFactory;
import au.edu.eldevio.template.LayoutHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The role action allows one to manage the roles in the system
 */
public class RolesAction {


	/**
	 * Main entry point
	 */
	public static void display(HttpServletRequest request, HttpServletResponse response, boolean header) throws IOException {
		// Initialisation
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		ResourceBundle messages = ResourceBundle.getBundle("security");

		// Ensure the user has permission to access this page
		User user = UserHelper.getUser(request);
		// This page also receives the redirects from the add and delete actions, so they are
		// checked again here.
		if (! user.can("System", "ManageRoles")) {
			AuthorisationFailAction.display(request, response, true);
			return;
		}

		// The breadcrumbs and content wrapper are written only for a full page.
		if (header) {
			LayoutHelper.headerTitled(out, messages.getString("roles.heading"));
			LayoutHelper.menubar(out, user);
			out.println("<div id=\"breadcrumbs\">");
			out.println(Settings.breadcrumbHtml);
			out.println("<a href=\""+Settings.baseUrl+"/administration\">"+messages.getString("administration.heading")+"</a> &gt;");
			out.println(messages.getString("roles.heading"));
			out.println("</div>");
			out.println("<div id=\"content\" class=\"noprinturls\">");
		}

		// Show errors if they exist
		if (SessionHelper.checkMessage(request, "errors")) {
			// Errors hold list-item markup built by the actions, so they are written as-is inside
			// a ul.
			out.print("<div class=\"error\"><p><ul>"+SessionHelper.getMessage(request, "errors")+"</ul></div>");
		}

		// Info messages may also carry markup, such as the escaped address from the reset action.
		if (SessionHelper.checkMessage(request, "info")) {
			out.print("<div class=\"info\">"+SessionHelper.getMessage(request, "info")+"</div>");
		}

		out.println("<h2>" + messages.getString("roles.heading") + "</h2>");
		out.println("<p>" + messages.getString("roles.description") + "</p>");

		// Display existing roles
		out.println("<div><form method=\"post\" action=\""+Settings.baseUrl+"/role.add\" id=\"role_add\">");
		// The table and form wrap all of the role lists as well as the add row at the end.
		out.println("<table class=\"audit_table\">");
		out.println("<tr>");
		out.println("<th>Role name</th>");
		out.println("<th></th>");
		out.println("</tr>");

		// Get new roles (i.e. those that are not associated with a resource type
		// Get a list of roles that are currently on the system
		List<RoleInfoResult> roles = DAOFactory.queryRoleInfo();

		// Display new roles
		StringBuffer newroles =	new StringBuffer();

		// The new-roles block is buffered so it is printed only when at least one role has no
		// resource.
		newroles.append("<b>New roles (with no assigned privileges)</b>\n");
		newroles.append("<ul>\n");
		int newcount = 0;
		for (RoleInfoResult role: roles) {
			// Roles with a null resource go in this block. The per-type sections below skip them.
			if (role.getResource() == null) {
				newroles.append("<li>"+
					StringHelper.escapeHtml(role.getRoleName())+"");

				// Add the manage privileges link
				newroles.append("  <a href=\""+Settings.baseUrl+"/privileges?id="+role.getRoleId()+"\">"+
					"Manage privileges</a> &nbsp; ");

				// Add the delete link
				newroles.append("<a href=\""+Settings.baseUrl+"/role.delete?id="+role.getRoleId()+"\">"+
					"Delete</a>");
				newroles.append("</li>\n");
				newcount ++;
			}
		}

		newroles.append("</ul>");

		// When no roles qualify, the heading and empty list are dropped completely.
		if (newcount > 0) {
			out.println(newroles);
		}

		// Display the roles grouped by resource type
		for (String type: ResourceFactory.getResourceTypes()) {
			// One section is written for every resource type, even if no role belongs to it.
			out.println("<b>"+type+" roles</b>");
			int count = 0;
			out.println("<ul>");

			// Lists the roles that match the given type
			for (RoleInfoResult role: roles) {
				// Matching ignores case. A role whose resource matches none of the listed types
				// appears in no section.
				if (role.getResource() != null && role.getResource().equalsIgnoreCase(type)) {
					out.println("<li>"+
						StringHelper.escapeHtml(role.getRoleName())+" ");

					// Add the manage privileges link
					out.println("<a href=\""+Settings.baseUrl+"/privileges?id="+role.getRoleId()+"\">"+
						"Manage privileges</a> &nbsp; ");

					// Add the delete link
					out.println("<a href=\""+Settings.baseUrl+"/role.delete?id="+role.getRoleId()+"\">"+
						"Delete</a>");
					out.println("</li>");
					count ++;
				}
			}
			// An empty type section gets a placeholder item, so the list is never blank.
			if (count == 0) {
				out.println("<li>There are currently no roles associated with this resource type.</li>");
			}
			out.println("</ul>");
		}

		// Add the add role form
		out.println("<tr>");
		// The add row sits in the table opened before the lists, and it posts role_name to
		// role.add.
		out.println("<td colspan=\"2\">");
		out.println("<input type=\"text\" size=\"40\" name=\"role_name\" value=\"\">");
		out.println("<input type=\"submit\" value=\"Add role\"/></td>");
		out.println("</tr>");
		out.println("</table>");
		out.println("</form></div>");

		if (header) {
			out.println("</div>");
			LayoutHelper.footer(out);
		}
	}
}
