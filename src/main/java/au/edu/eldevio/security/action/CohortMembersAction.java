/*
 * Renders the member list page for the group named by the id parameter, for ManageGroup callers
 * only. When header is true the output is wrapped in the standard layout header, menu bar,
 * breadcrumbs and footer; when false only the body content is written. Pending errors and info
 * messages from the session are shown first. Then a single form holds the member table. Each row's
 * button overrides the form's action with the member delete address, and each post carries the
 * session's token, which this page creates if the session has none yet.
 */
package au.edu.eldevio.security.action;

import au.edu.eldevio.helper.SessionHelper;
import au.edu.eldevio.helper.StringHelper;
import au.edu.eldevio.security.PasswordHelper;
import au.edu.eldevio.security.Settings;
import au.edu.eldevio.security.UserHelper;
import au.edu.eldevio.security.dao.Cohort;
import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.GroupMember;
import au.edu.eldevio.security.model.User;
import au.edu.eldevio.template.LayoutHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Lists the members of one group, each with a button that removes them.
 */
public class CohortMembersAction {

	public static void display(HttpServletRequest request,
			HttpServletResponse response, boolean header) throws IOException {

		response.setContentType("text/html");
		PrintWriter out = response.getWriter();

		ResourceBundle messages = ResourceBundle.getBundle("security");

		User user = UserHelper.getUser(request);

		// Check for authorised user
		if (!user.can("System", "ManageGroup")) {
			AuthorisationFailAction.display(request, response, true);
			return;
		}

		// The id parameter must be present and numeric here. The loaded group supplies the heading
		// name and, through its own id, the key for the membership query.
		Cohort cohort = DAOFactory.getCohortFactory().get(
				Long.parseLong(request.getParameter("id")));

		// display the page
		String heading = new MessageFormat(messages
				.getString("groupmembers.heading")).format(new Object[] { StringHelper
				.escapeHtml(cohort.getName()) });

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
			// The heading ends the breadcrumb trail as plain text rather than a link.
			out.println(heading);

			out.println("</div>");

			out.println("<div id=\"content\" class=\"noprinturls\">");
		}

		// The errors text is wrapped in a ul because the actions store their warnings as li items.
		// A plain message, such as an exception's text, is placed there as it is.
		if (SessionHelper.checkMessage(request, "errors")) {
			out.print("<div class=\"error\"><p><ul>"
					+ SessionHelper.getMessage(request, "errors")
					+ "</ul></div>");
		}

		if (SessionHelper.checkMessage(request, "info")) {
			out.print("<div class=\"info\">"
					+ SessionHelper.getMessage(request, "info") + "</div>");
		}

		out.println("<h2>" + heading + "</h2>");

		out.println("<p>"
				+ new MessageFormat(messages
						.getString("groupmembers.description"))
						.format(new Object[] { StringHelper.escapeHtml(cohort
								.getName()) }) + "</p>");

		// current assignments form
		out.println("<div><form method=\"post\" action=\"" + Settings.baseUrl
				+ "/group.add\" id=\"role_add\">");
		// The delete buttons post the session's token, which the member delete action asks for.
		if (request.getSession().getAttribute("token") == null)
			request.getSession().setAttribute("token", PasswordHelper.randomPassword(32));
		// Once created, the token stays the same for the rest of the session, so pages rendered
		// earlier in the session still post a matching value.
		out.println("<input type=\"hidden\" name=\"token\" value=\""
				+ request.getSession().getAttribute("token") + "\"/>");

		// Current assignments table
		out.println("<table class=\"audit_table\">");
		// The form's own action, group.add, applies only to a submit that is not one of the Delete
		// buttons, since each button's formaction overrides it.
		out.println("<tr>");
		out.println("<th>Person</th>");
		out.println("<th>Department</th>");
		out.println("<th></th>");
		out.println("</tr>");

		// Membership is queried by the loaded group's id rather than the raw parameter. Each row's
		// name and department are escaped before output.
		for (GroupMember member : DAOFactory.queryGroupMembership(cohort.getId())) {
			out.println("<tr>");
			out.println("<td>"
					+ StringHelper.escapeHtml(member.getPersonName()) + "</td>");
			out.println("<td>"
					+ StringHelper.escapeHtml(member.getDepartment()) + "</td>");
			out.println("<td style=\"text-align: right\">");

			// Each button posts the form to an address that carries the group and person ids that
			// the member delete action reads as id and person_id; &amp; is the HTML-encoded ampersand.
			out.println("<button type=\"submit\" formaction=\"" + Settings.baseUrl
					+ "/groupmember.delete?id=" + member.getGroupId()
					+ "&amp;person_id=" + member.getPersonId()
					+ "\">Delete</button></td>");

			out.println("</tr>");

		}

		out.println("</table>");

		out.println("</form></div>");

		// This uses the same header check as the top of the page, so the content div opened there
		// is closed here.
		if (header) {
			// Standard end of page
			out.println("</div>");

			LayoutHelper.footer(out);
		}

	}

}
