package au.edu.eldevio.helper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Used to help use session data.
 */
public class SessionHelper {
	/**
	 * Gets a variable from session and then deletes it so it only gets shown once.
	 * @param request
	 * @param variable
	 * @return the value of the session variable and deletes it if found
	 */
	public static String getMessage(HttpServletRequest request, String variable) {
		// Passing false avoids creating a session just to read a message.
		HttpSession session = request.getSession(false);
		// Returns "" when there is no session, but null when the session lacks the attribute.
		if(session == null) return "";
		String message = (String) session.getAttribute(variable);
		// Setting null removes the attribute under the servlet API, so the message is only
		// returned once.
		session.setAttribute(variable, null);
		return message;
	}
	
	/**
	 * Checks to see if a session variable exists or not.  Does not delete the variable if found.
	 * @param request
	 * @param variable
	 * @return true if the session variable is found, false if it is missing.
	 */
	public static boolean checkMessage(HttpServletRequest request, String variable) {
		// A missing session is not created here either.
		HttpSession session = request.getSession(false);
		if(session == null) return false;
		return session.getAttribute(variable) != null;
	}
}
