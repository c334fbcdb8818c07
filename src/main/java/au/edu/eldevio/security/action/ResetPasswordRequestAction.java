package au.edu.eldevio.security.action;

import au.edu.eldevio.helper.StringHelper;
import au.edu.eldevio.security.LogHelper;
import au.edu.eldevio.security.Settings;
import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.PasswordReset;
import au.edu.eldevio.security.dao.Person;
import au.edu.eldevio.template.LayoutHelper;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.uptecs.email.Mail;

/**
 * Request a copy of the password reset request to be sent to the given email address
 * @class ResetPasswordRequestAction
 */
public class ResetPasswordRequestAction {


	/**
	 * Main entry point
	 */
	public static void display(HttpServletRequest request, HttpServletResponse response, boolean header) throws IOException {
		// Initialisation
		HttpSession session = request.getSession();
		ResourceBundle messages = ResourceBundle.getBundle("security");

		// Get form parameters
		String email = request.getParameter("email_address");
		if (email == null) email = "";

		// Check form values
		StringBuffer warnings = new StringBuffer();
		// Each check appends its own markup, and the request goes ahead only if all of them leave
		// the buffer empty.
		warnings.append(Settings.validator.checkField("person_email", email));

		// The address is lower-cased first, so any letter case in the domain matches. Any address
		// ending in this text is sent to the university system instead.
		if (email.toLowerCase().endsWith("university.example")) {
			warnings.append("<li>University members must reset their password using " +
				"the <a href=\"http://accounts.university.example/\">account registration " +
				"system</a>.</li>");
		}
		// Do a check to see if any people match the criteria
		if (DAOFactory.getPersonFactory().countByDeletedEmail(false, email) == 0) {
			// This is added when the count for this address, with the flag argument false, is
			// zero. The person lookup below depends on it, because it reads element 0 of the same
			// kind of query.
			warnings.append("The password could not be reset for this email address." +
				"<ul>" +
				"<li>Check you entered your email address correctly.</li>" +
				"<li>If you have multiple email addresses, check you entered the correct email address.</li>" +
				"</ul>");
		}

		// On any warning, no mail is sent and the database is not touched. The form is shown again
		// with the errors.
		if (warnings.length() > 0) {
			session.setAttribute("errors", warnings.toString());
			ResetPasswordAction.display(request, response, true);
			return;
		}

		// Looks good do do an insert / delete
		// Check to see if there is already a password reset request for any of the users with this
		// email address
		try {
			// Get the first person that has this email address
			Person person = DAOFactory.getPersonFactory().getByEmailDeleted(email, false, 0, 1).get(0);

			// Save a copy of this new password reset request
			PasswordReset item = new PasswordReset();
			// The 16-character random uid becomes the last path segment of the emailed link.
			item.setUid(StringHelper.randomString(16));
			item.setPersonId(person.getId());
			LogHelper.log("System", "ResetPasswordRequest", person.getId(), "Password reset request for "+person.getName()+"'"+person.getEmail()+"'", request.getRemoteAddr());

			Mail m = new Mail(Settings.smtpServer, Settings.smtpPort);

			// Nothing is inserted between fullUrl and "a/", so fullUrl must already end with a
			// path separator.
			String url = Settings.fullUrl+"a/"+item.getUid();
			// Pattern arguments: {0} is the person's name, {1} is the reset link and {2} is the
			// system name.
			String message = new MessageFormat(messages.getString("email.password.reset")).format(new Object[] {person.getName(), url, LayoutHelper.getSystemName()});
			List<String> headers = new ArrayList<String>();
			headers.add("Reply-to: "+Settings.supportEmail);
			int result = m.sendMail(Settings.supportEmail, ""+person.getName()+" <"+person.getEmail()+">", "[" + LayoutHelper.getSystemTag() + "] Password recovery instructions", message, headers);
			// The mail is sent before the old request is deleted and the new one is stored. A
			// failed send therefore leaves any earlier request in place, and this uid is never
			// saved.
			if (result != 0) {
				session.setAttribute("errors", "The password reset authorisation could not be sent. Please try again later. "+m.getError());
				LogHelper.log("System", "ResetPasswordRequest", person.getId(), "Error occured while sending password reset authorisation email for '"+email+"'. Error: "+m.getError(), request.getRemoteAddr());
				ResetPasswordAction.display(request, response, true);
				return;
			}

			// Check to see if the person already has a password reset request
			// If they do, delete it, and insert this new password reset request
			if (DAOFactory.getPasswordResetFactory().countByPersonId(person.getId()) > 0) {
				// Delete object existing password reset for this user
				DAOFactory.getPasswordResetFactory().deleteByPersonId(person.getId());
			}

			// Save the password reset request to the database
			DAOFactory.getPasswordResetFactory().insert(item);
		} catch (Exception e) {
			// Any failure in the block ends up here, including a DAO exception or an empty lookup
			// result. Only the exception message is shown.
			session.setAttribute("errors", e.getMessage());
			ResetPasswordAction.display(request, response, true);
			return;
		}

		session.setAttribute("info", "An email has been sent to "+StringHelper.escapeHtml(email)+" requesting confirmation that " +
			"the owner of this email address authorises the password to be changed. Please check your email now.");

		// Display the password reset page again
		ResetPasswordAction.display(request, response, true);
	}
}
