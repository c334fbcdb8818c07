/*
 * Renders the new-role form, which posts role_name to the role.add handler, but only after
 * confirming the current user holds the System/ManageRoles permission; otherwise the
 * authorisation-failure page is shown instead. When header is true the form is wrapped in the site
 * header, menu bar, content div and footer. When header is false only the form fragment is
 * written, so a caller can embed it in its own page. A role_name request parameter, if present,
 * pre-fills the text box.
 */
package au.edu.eldevio.security.action;

import au.edu.eldevio.helper.StringHelper;
import au.edu.eldevio.security.Settings;
import au.edu.eldevio.security.UserHelper;
import au.edu.eldevio.security.model.User;
import au.edu.eldevio.template.LayoutHelper;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Form to add a new role to the system
 */
public class RoleAddFormAction {


	/**
	 * Form to add a new role to the system
	 */
	public static void display(HttpServletRequest request, HttpServletResponse response, boolean header) throws IOException {
		// Initialisation
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();

		// Ensure that the current user has permission
		User user = UserHelper.getUser(request);
		// The check runs before anything is written to out, so a refused user sees only the
		// failure page.
		if (! user.can("System", "ManageRoles")) {
			AuthorisationFailAction.display(request, response, true);
			return;
		}

		// Set values
		String roleName = "";
		if (request.getParameter("role_name") != null) {
			roleName = request.getParameter("role_name");
		}

		// User has permission, display the form
		if (header) {
			LayoutHelper.headerTitled(out, "New role details");
			LayoutHelper.menubar(out, user);
			out.println("<div id=\"content\" class=\"noprinturls\">");
		}

out.println(""); out.println("<form method=\"post\" action=\""+Settings.baseUrl+"/role.add\" class=\"contentform role_new_form\" id=\"new_role_form\">");
		out.println("<h3>New role details</h3>");

out.println(""); out.println("<label for='person_name' class='firstquestion'>"); out.println("<span class='question'>Name</span>");
		// The pre-filled name comes from the request, so it is HTML-escaped to keep quotes or
		// angle brackets from breaking out of the value attribute.
		out.println("<span class='answer'><input type=\"text\" name=\"role_name\" id=\"role_name\" value=\""+StringHelper.escapeHtml(roleName)+"\">");
		out.println("</span>"); out.println("</label>");

out.println(""); out.println("<div class='submit'><input type=\"submit\" value=\"Add new role\"/>");
		out.println("</div></form>");

// On load the script hides the element with id sm1; submenu toggles a named element between block
// and none display.
out.println(""); out.println("<script type=\"text/javascript\">"); out.println("	function submenu(name) {"); out.println("		if(document.getElementById(name).style.display=='none') {"); out.println("			document.getElementById(name).style.display='block';"); out.println("		} else {"); out.println("			document.getElementById(name).style.display='none';"); out.println("		}"); out.println("	}"); out.println("	document.getElementById('sm1').style.display='none';");
		out.println("</script>"); out.println("");

		// This closes the content div only when the header block opened it, which keeps the markup
		// balanced in both modes.
		if (header) {
			out.println("</div>");
			LayoutHelper.footer(out);
		}
	}
}
