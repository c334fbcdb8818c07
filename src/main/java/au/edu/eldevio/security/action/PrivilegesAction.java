/*
 * Shows one role's privileges as a table with a Delete link on each row, plus a final row whose
 * form posts a new "Resource.Action" choice and a restriction checkbox to the add action. The
 * caller needs "System"/"ManageRoles". The role comes from "id"; when that is missing, invalid or
 * 0, the first role returned by the role list is used, and the exception page is shown if no role
 * is found. The header flag adds or omits the shared layout, menu bar, breadcrumbs and footer, as
 * on the other pages.
 */
package au.edu.eldevio.security.action;

import au.edu.eldevio.helper.SessionHelper;
import au.edu.eldevio.helper.StringHelper;
import au.edu.eldevio.security.Settings;
import au.edu.eldevio.security.UserHelper;
import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.Privilege;
import au.edu.eldevio.security.dao.Role;
import au.edu.eldevio.security.model.User;
import au.edu.eldevio.security.resource.ResourceFactory;
import au.edu.eldevio.template.LayoutHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrivilegesAction
{

	public static void display(HttpServletRequest request, HttpServletResponse response, boolean header) throws IOException
	{
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		ResourceBundle messages = ResourceBundle.getBundle("security");
		User user = UserHelper.getUser(request);
		
		if(!user.can("System", "ManageRoles"))
		{
			AuthorisationFailAction.display(request, response, true);
			return;
		}

		long id = 0;
		try
		{
			// Any parse failure, from a missing or non-numeric id, is ignored and leaves id at 0,
			// which triggers the fallback below.
			id = Long.parseLong(request.getParameter("id"));
		}
		catch(Exception e) { }
		
		// Fall back to the first role when no role id is given
		if(id == 0) 
		{
			List<Role> roles = DAOFactory.getRoleFactory().getAll(0, 1);
			// Only the first element is used; with no roles at all id stays 0 and the lookup below
			// decides.
			if(roles.size() > 0) id = roles.get(0).getId();
		}
		Role role = DAOFactory.getRoleFactory().get(id);
		if(role == null)
		{
			ExceptionDisplayAction.display(request, response, true, new IOException("Role does not exist"));
			return;
		}
		
		if (header) {
			LayoutHelper.headerTitled(out, messages.getString("privileges.heading"));
			LayoutHelper.menubar(out, user);

			out.println("<div id=\"breadcrumbs\">");
			out.println(Settings.breadcrumbHtml);
			out.println("<a href=\"" + Settings.baseUrl + "/administration\">" + messages.getString("administration.heading") + "</a> &gt;");
			out.println("<a href=\"" + Settings.baseUrl + "/roles\">" + messages.getString("roles.heading") + "</a> &gt;");
			out.println(StringHelper.escapeHtml(role.getName()) + " privileges");
			out.println("</div>");
			out.println("<div id=\"content\" class=\"noprinturls\">");
		}

		// Show any errors or status messages
		if (SessionHelper.checkMessage(request, "errors")) {
			// The errors text is written unescaped, as li items inside the ul.
			out.print("<div class=\"error\"><p><ul>"
					+ SessionHelper.getMessage(request, "errors") + "</ul></div>");
		}
		if (SessionHelper.checkMessage(request, "info")) {
			out.print("<div class=\"info\">"
					+ SessionHelper.getMessage(request, "info") + "</div>");
		}
		
		out.println("<div><form method=\"post\" action=\"" + Settings.baseUrl + "/privilege.add\" id=\"people_search\">");
		// The add action reads this hidden field as the role id.
		out.println("<input type=\"hidden\" name=\"id\" value=\"" + role.getId() + "\"/>");

		List<Privilege> privileges = DAOFactory.getPrivilegeFactory().getByRoleId(role.getId(), 0, 500);
		out.println("<h2>" + StringHelper.escapeHtml(role.getName()) + " privileges</h2>");
		out.println("<p>" + StringHelper.escapeHtml(messages.getString("privileges.description")) + "</p>");

		out.println("<table class=\"audit_table\">");
		out.println("<tr>");
		out.println("<th width=\"3%\">Resource</th>");
		out.println("<th>Action</th>");
		out.println("<th>Resource limited</th>");
		out.println("<th></th>");
		out.println("</tr>");
		
		for(Privilege privilege : privileges)
		{
			out.println("<tr>");
			out.println("<td>" + StringHelper.escapeHtml(privilege.getResource()) + "</td>");
			out.println("<td>" + StringHelper.escapeHtml(privilege.getAction()) + "</td>");
			out.println("<td>" + (privilege.isRequiresResource() ? "Yes" : "No") + "</td>");
			// The link passes both the role id and privilege_id; the delete action reads only
			// privilege_id.
			out.println("<td><a href=\"" + Settings.baseUrl + "/privilege.delete?id=" + id + "&privilege_id=" + privilege.getId() + "\">Delete</td>");
			out.println("</tr>");
		}
		out.println("<tr>");
		out.println("<td colspan=\"2\">");
		out.println("<select name=\"resource\">");
		
		// Once a role has privileges, only actions of the same resource may be added
		if(privileges.size() == 0)
		{
			// With no privileges yet, every action of every resource type is offered. Example: two
			// types with three actions each give six options.
			for(String resourceName : ResourceFactory.getResourceTypes())
			{
				for(String actionName : ResourceFactory.getResourceManager(resourceName).getActions())
				{
					out.println("<option value=\"" + resourceName + "." + actionName + "\">" + resourceName + "." + actionName + "</option>");
				}
			}
		}
		else
		{
			// Otherwise only the actions of the first listed privilege's resource are offered,
			// still as "Resource.Action" values so the add action's split finds both parts.
			for(String actionName : ResourceFactory.getResourceManager(privileges.get(0).getResource()).getActions())
			{
				out.println("<option value=\"" + privileges.get(0).getResource() + "." + actionName + "\">" + privileges.get(0).getResource() + "." + actionName + "</option>");
			}
		}
		
		out.println("</select>");
		out.println("</td>");
		// A browser sends the checkbox only when it is ticked, and the add action treats its
		// presence as true.
		out.println("<td><input type=\"checkbox\" name=\"resource_restricted\" value=\"ok\"/></td>");
		out.println("<td><input type=\"submit\" value=\"Add privilege\"/></td>");
		out.println("</tr>");
		out.println("</table>");
		
		out.println("</form></div>");
		
		// Closes the content div opened in the header block before the shared footer.
		if (header) {
			out.println("</div>");
			LayoutHelper.footer(out);
		}
		
	}

}
