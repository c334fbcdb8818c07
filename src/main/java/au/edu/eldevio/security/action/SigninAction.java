package au.edu.eldevio.security.action;

import au.edu.eldevio.helper.SessionHelper;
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

/**
 * Displays the sign in page
 * @class SigninAction
 */
public class SigninAction {


	/**
	 * The main entry point into the page
	 */
	public static void display(HttpServletRequest request, HttpServletResponse response, boolean header) throws IOException {
		// Initialisation
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		ResourceBundle messages = ResourceBundle.getBundle("security");
		// The user is needed only for the menu bar.
		User user = UserHelper.getUser(request);

		// When header is false, only the form is written.
		if (header) {
			LayoutHelper.headerTitled(out, messages.getString("signin.heading"));
			LayoutHelper.menubar(out, user);
			out.println("<div id=\"content\" class=\"noprinturls\">");
		}

		out.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"" + Settings.baseUrl + "/styles/signin.css\"/>");

		// Display login message if it exists; reading it clears it, so it is shown only once.
		if (SessionHelper.checkMessage(request, "login_message")) {
			out.print("<div class=\"error\"> " + SessionHelper.getMessage(request, "login_message") + "</div>");
		}

		// The filter signs in any request that carries signin_username and signin_password.
		out.println("<form method=\"post\" action=\"" + Settings.baseUrl + "/\" id=\"signin_form\">");
		out.println("<h2>" + messages.getString("signin.heading") + "</h2>");
		out.println("<p>Members of the university sign in with their university username.");
		out.println("Everyone else signs in with their email address.</p>");

		out.println("<label for=\"signin_username\">Username or email address</label>");
		out.println("<input type=\"text\" name=\"signin_username\" id=\"signin_username\" value=\"\"/>");
		out.println("<label for=\"signin_password\">Password</label>");
		out.println("<input type=\"password\" name=\"signin_password\" id=\"signin_password\" value=\"\"/>");

		// Pass on the page to return to after signing in.
		String redirect = request.getParameter("redirect");
		if (redirect != null) {
			out.println("<input type=\"hidden\" name=\"redirect\" value=\"" + StringHelper.escapeHtml(redirect) + "\"/>");
		}

		out.println("<div class=\"submit\">");
		out.println("<input type=\"submit\" value=\"" + messages.getString("signin.heading") + "\"/>");
		out.println("</div>");
		out.println("<p><a href=\"" + Settings.baseUrl + "/signin.help\">Having trouble signing in?</a></p>");
		out.println("</form>");

		// Write the footer
		if (header) {
			out.println("</div>");
			LayoutHelper.footer(out);
		}
	}
}
