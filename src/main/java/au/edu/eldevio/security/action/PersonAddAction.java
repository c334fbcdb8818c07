/*
 * Creates a person record from the add-person form, after a permission check and a series of
 * validation checks. A failed check stores its messages as HTML list items in the session "errors"
 * attribute and passes rendering to PeopleAction, so this action writes no page output itself. On
 * success the person is inserted, the action is logged and an activation key is created. People
 * with no username are also emailed an activation link built from that key. Every path ends in
 * PeopleAction.display, with an "info" or "errors" session message describing the outcome.
 */
package au.edu.eldevio.security.action;

import au.edu.eldevio.helper.StringHelper;
import au.edu.eldevio.security.LogHelper;
import au.edu.eldevio.security.Settings;
import au.edu.eldevio.security.UserHelper;
import au.edu.eldevio.security.dao.ActivationKey;
import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.Person;
import au.edu.eldevio.security.dao.PersonFactory;
import au.edu.eldevio.security.model.User;
import au.edu.eldevio.template.LayoutHelper;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.uptecs.email.Mail;

/*
 * Adds a new Person record
 */
public class PersonAddAction {

    public static void display(HttpServletRequest request,HttpServletResponse response,boolean header) throws IOException {

        response.setContentType("text/html");

        // The "security" bundle supplies the email body template, which is used only on the
        // no-username branch.
        ResourceBundle messages = ResourceBundle.getBundle("security");

        User user = UserHelper.getUser(request);

        // Make sure this user can perform this action
        if (!user.can("Person", "Add")) {
            AuthorisationFailAction.display(request, response, true);
            return;
        }

        PersonFactory personDao =  DAOFactory.getPersonFactory();

        // Get any similar entries
        List<Person> persons = personDao.getByName(request.getParameter("person_name"), 0, 100);

        // Create a new person object baed on request values
        Person newPerson = new Person();
        // The records that getByName returned for the submitted name (up to 100) were fetched
        // before any validation. They are compared against the department only after all field
        // checks pass.
        newPerson.setName(request.getParameter("person_name"));
        newPerson.setPosition(request.getParameter("person_position"));
        newPerson.setDepartment(request.getParameter("person_department"));
        newPerson.setUsername(request.getParameter("person_username"));
        newPerson.setEmail(request.getParameter("person_email"));

        // New people start not deleted, not disabled and flagged for first sign-in.
        newPerson.setDeleted(false);
        newPerson.setDisabled(false);
        newPerson.setFirstSignin(true);
        // An empty username marks the person as external. The same empty-username test later
        // decides whether the activation email is sent.
        newPerson.setExternal(newPerson.getUsername().length() == 0);
        
        // Warnings are collected as <li> fragments that the page wraps in a list. An empty buffer
        // means every check passed.
        StringBuffer warnings = new StringBuffer();
        // Check the fields are valid
        warnings.append(Settings.validator.checkField("person_email", newPerson.getEmail()));
        warnings.append(Settings.validator.checkField("person_name", newPerson.getName()));
        warnings.append(Settings.validator.checkField("person_department", newPerson.getDepartment()));
        warnings.append(Settings.validator.checkField("person_position", newPerson.getPosition()));
        // The username is validated and checked for an active duplicate only when one was
        // supplied, because external people have none.
        if (newPerson.getUsername().length() > 0) {
            warnings.append(Settings.validator.checkField("person_username", newPerson.getUsername()));

            // Check for duplicate active accounts
            if (personDao.getByUsernameDeleted(newPerson.getUsername(), false, 0, 1).size() > 0)
                warnings.append("<li>There is already an active account with this username.</li>");
        }

        // Check for duplicate active accounts
        if (newPerson.getEmail().length() > 0 && personDao.getByEmailDeleted(newPerson.getEmail(), false, 0, 1).size() > 0)
            warnings.append("<li>A person already exists with this email address.</li>");

        // Check the email address and username agree
        if (newPerson.getEmail().toLowerCase().endsWith("@eldevio.edu.au") && newPerson.getUsername().length() == 0)
            warnings.append("<li>When an email address ends with '@eldevio.edu.au', the staff members username must also be provided.</li>");
        // Each university address suffix needs its own test, so an address ending in either the
        // pgrad or ugrad subdomain also requires a username.
        if (newPerson.getEmail().toLowerCase().endsWith("@pgrad.eldevio.edu.au") && newPerson.getUsername().length() == 0)
            warnings.append("<li>When an email address ends with '@pgrad.eldevio.edu.au', the staff members username must also be provided.</li>");
        if (newPerson.getEmail().toLowerCase().endsWith("@ugrad.eldevio.edu.au") && newPerson.getUsername().length() == 0)
            warnings.append("<li>When an email address ends with '@ugrad.eldevio.edu.au', the staff members username must also be provided.</li>");
        // This test omits the '@', so any address ending in the university domain, including both
        // subdomains, passes it. For example, an outside address with username "jsmith" gets this
        // warning.
        if (!newPerson.getEmail().toLowerCase().endsWith("eldevio.edu.au") && newPerson.getUsername().length() > 0)
            warnings.append("<li>Non university members should not have a university username.</li>");

        // All warnings are reported together in one response, and nothing is saved.
        if (warnings.length() > 0) {
            request.getSession().setAttribute("errors", warnings.toString());
            PeopleAction.display(request,response,true);
            return;
        }
        
        // Make sure this person doesnt already exist
        for (Person entry : persons) {
            // Only a non-deleted entry whose department equals the submitted one, ignoring case,
            // blocks the add. A deleted entry, or one in another department, is skipped.
            if (entry.isDeleted() || !entry.getDepartment().equalsIgnoreCase(request.getParameter("person_department")))
                continue;
            request.getSession().setAttribute("errors", "<li>A person already exists with this exact name and department</li>");
            PeopleAction.display(request,response,true);
            return;
        }

        // Save
        try {
            // insert returns the stored record, which is needed for its id when the activation key
            // is created.
            newPerson = personDao.insert(newPerson);

            // Log the action
            LogHelper.log("Person", "add", user.getPersonId(), "Add person '" + newPerson.getName() + "'", request.getRemoteAddr());

            // Create an activation key for the new person
            ActivationKey item = new ActivationKey();
            // The 14-character random uid becomes the last path segment of the activation link
            // below.
            item.setUid(StringHelper.randomString(14));
            item.setPersonId(newPerson.getId());
            DAOFactory.getActivationKeyFactory().insert(item);

            // Accounts without a username get an email with the activation link
            if (newPerson.getUsername().length() == 0) {
                // Send an email to the person
                Mail m = new Mail(Settings.smtpServer, Settings.smtpPort);
                // The link is Settings.fullUrl with "a/" and the key uid appended.
                String url = Settings.fullUrl + "a/" + item.getUid();
                // Template placeholders {0} to {4} receive, in order, the person's name, system
                // name, system tag, link and system name again.
                String message = new MessageFormat(messages.getString("email.person.new")).format(
                        new Object[]{
                            newPerson.getName(),
                            LayoutHelper.getSystemName(),
                            LayoutHelper.getSystemTag(),
                            url,
                            LayoutHelper.getSystemName()
                        }
                );
                List<String> headers = new ArrayList<String>();
                headers.add("Reply-to: " + Settings.supportEmail);
                // The recipient is formatted as "Name <email>", and the sender and Reply-to are
                // the support address. A non-zero result means sending failed.
                int result = m.sendMail(Settings.supportEmail, "" + newPerson.getName() + " <" + newPerson.getEmail() + ">", "[" + LayoutHelper.getSystemTag() + "] Accessing " + LayoutHelper.getSystemName(), message, headers);
                // The person and activation key are already stored at this point, so a send
                // failure leaves the account created and only reports and logs the error.
                if (result != 0) {
                    String error = m.getError();
                    // Values are escaped before storing because session messages are written into
                    // HTML. getError may return null, which is kept as null.
                    request.getSession().setAttribute("errors", "Error occured while sending new account notification email for '" + StringHelper.escapeHtml(newPerson.getEmail()) + "'. Error: " + (error == null ? null : StringHelper.escapeHtml(error)));
                    LogHelper.log("Person", "add", user.getPersonId(), "Error occured while sending new account notification email for '" + newPerson.getEmail() + "'. Error: " + error,
                            request.getRemoteAddr());
                    PeopleAction.display(request,response,true);
                    return;
                }
                request.getSession().setAttribute("info", StringHelper.escapeHtml(newPerson.getName()) + " has been added. An email has been sent to " + StringHelper.escapeHtml(newPerson.getEmail()) + " to allow this person to select their password.");
                PeopleAction.display(request,response,true);
                return;
            }

            // Accounts with a username get no email, only this confirmation.
            request.getSession().setAttribute("info", StringHelper.escapeHtml(newPerson.getName()) + " has been added.");
            PeopleAction.display(request,response,true);
            return;
        } catch (Exception e) {
            // An exception from the insert, log, key or mail steps has its message escaped and
            // stored. Control then falls through to the final display.
            request.getSession().setAttribute("errors", e.getMessage() == null ? null : StringHelper.escapeHtml(e.getMessage()));
        }
        PeopleAction.display(request,response,true);
    }

}
