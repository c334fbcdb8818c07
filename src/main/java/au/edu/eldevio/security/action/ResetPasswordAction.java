/*
 * Renders the password reset request form, which posts an email address to the
 * reset.password.request path. Any "errors" or "info" text in an existing session is shown and
 * then cleared, so each message appears once. There is no privilege check, and the page title uses
 * the sign-in heading. The header flag adds or omits the shared layout, menu bar and footer, as on
 * the other pages.
 */
package au.edu.eldevio.security.action;

import au.edu.eldevio.helper.StringHelper;
import au.edu.eldevio.security.Settings;
import au.edu.eldevio.security.UserHelper;
import au.edu.eldevio.security.model.User;
import au.edu.eldevio.template.LayoutHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ResetPasswordAction
{

	public static void display(HttpServletRequest request, HttpServletResponse response, boolean header) throws IOException
	{
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		ResourceBundle messages = ResourceBundle.getBundle("security");

		User user = UserHelper.getUser(request);

		if (header) {
			LayoutHelper.headerTitled(out, messages.getString("signin.heading"));
			LayoutHelper.menubar(out, user);
			out.println("<div id=\"content\" class=\"noprinturls\">");
		}

		// getSession(false) returns null instead of creating a session, so a visitor without one
		// simply gets no messages.
		HttpSession session = request.getSession(false);

		if (session != null && session.getAttribute("errors") != null) {
			// Unlike the other pages, the errors text is not wrapped in a ul here.
			out.print("<div class=\"error\"> " + session.getAttribute("errors") + "</div>");
			// Setting the attribute to null after printing makes the message disappear on the next
			// view.
			session.setAttribute("errors", null);
		}

		if (session != null && session.getAttribute("info") != null) {
			out.print("<div class=\"info\"> " + session.getAttribute("info") + "</div>");
			session.setAttribute("info", null);
		}

		// The posted address is shown again in the field, HTML-escaped, so a repeated request
		// keeps what was typed; without the parameter the field is empty.
		String email = request.getParameter("email_address");
		if (email == null)
			email = "";

		out.println("<div id=\"password_reset_request_form\">");
		out.println("<form method=\"post\" action=\"" + Settings.baseUrl + "/reset.password.request\" class=\"contentform\" name=\"password_reset_request\" id=\"password_reset_request\">");
		out.println();
		out.println("<h2>Password reset request</h2>");
		out.println("<p>To reset your password we must first verify you are who you say you are. Enter your email address");
		out.println("your email address in the box below.");
		out.println("activate your password.</p>");
		out.println();
		out.println("<label for=\"email_address\" class=\"firstquestion\">");
		out.println("    <span class=\"question\">Email address</span>");
		out.println("    <span class=\"answer\"><input type=\"text\" name=\"email_address\" id=\"email_address\" value=\"" + StringHelper.escapeHtml(email) + "\" size=\"50\"/></span>");
		out.println("</label>");
		out.println();
		out.println("<div class=\"submit\" style=\"border: 0;\">");
		out.println("\t<input type=\"submit\" value=\"Verify email address\"/>");
		out.println("</div>");
		out.println("<br/><span class=\"faded\">Your email should arrive within a few minutes. If you have not received the email within 15 minutes please check your spam folder.</span>");
		out.println();
		out.println("</form>");
		out.println("</div>");
		// The script follows the input in the page, so the element exists when it runs and the
		// field gets focus on load.
		out.println("<script type=\"text/javascript\">");
		out.println("\tdocument.getElementById('email_address').focus();");
		out.println("</script>");

		// Closes the content div opened in the header block before the shared footer.
		if (header) {
			out.println("</div>");
			LayoutHelper.footer(out);
		}
	}
	
}
