/*
 * Renders a static sign-in help page that sends university members to the external account
 * registration system and other users to the reset.password page. With header true, the site
 * header, menu bar and footer surround the content. Any pending login_message in an existing
 * session is shown once as an error and then cleared.
 */
package au.edu.eldevio.security.action;

import au.edu.eldevio.security.UserHelper;
import au.edu.eldevio.security.model.User;
import au.edu.eldevio.template.LayoutHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Displays a sign in help page
 * @class SigninHelpAction
 */
public class SigninHelpAction {


	/**
	 * The main entry point into the page
	 */
	public static void display(HttpServletRequest request, HttpServletResponse response, boolean header) throws IOException {
		// Initialisation
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		ResourceBundle messages = ResourceBundle.getBundle("security");
		User user = UserHelper.getUser(request);

		if (header) {
			LayoutHelper.headerTitled(out, messages.getString("signin.heading"));
			LayoutHelper.menubar(out, user);
			out.println("<div id=\"content\" class=\"noprinturls\">");
		}

		// Display login message if it exists
		HttpSession session = request.getSession(false);
		// getSession(false) avoids creating a session just to look for a message, and the null
		// check covers visitors who have none.
		if (session != null && session.getAttribute("login_message") != null) {
			out.print("<div class=\"error\"> "+ session.getAttribute("login_message")+"</div>");
			// Clearing the attribute after printing means the message appears only on this view,
			// not on every later visit.
			session.setAttribute("login_message", null);
		}

		out.println("<h3>Sign in help</h3>");
		out.println("<p><b>Members of the university</b><br/>");
		out.println("If you are having problems signing in, or you are not sure of your username or password, you may reset it using the");
		out.println("official university <a href=\"http://accounts.university.example/\">account registration system</a>. Your username and");
		out.println("password is the same as the one that appears inside the account registration system under \"Central email password\"</p>");

		out.println("<p><b>Non members of the university</b><br/>");
		out.println("If you have forgotten your password, you can have an email sent to you which will allow you");
		// The link is relative, so it resolves against the current page's path rather than
		// Settings.baseUrl.
		out.println("to <a href=\"reset.password\">reset your password</a>.</p>");

		out.println("</form>");

		// Write the footer
		if (header) {
			out.println("</div>");
			LayoutHelper.footer(out);
		}
	}
}
