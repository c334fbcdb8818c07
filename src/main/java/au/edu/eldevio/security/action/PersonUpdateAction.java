/*
 * Applies the person edit form to an existing person: it checks the caller's "Person"/"Update"
 * privilege for that person id, copies the posted fields onto a loaded record, validates them and
 * saves. Warnings or a failed save put text in the session "errors" attribute and show the person
 * page again. On success one log entry is written for each changed field, an "info" message is
 * stored and the people list is shown. The second record loaded before editing is what the
 * changed-field checks compare against.
 */
package au.edu.eldevio.security.action;

import au.edu.eldevio.helper.StringHelper;
import au.edu.eldevio.security.LogHelper;
import au.edu.eldevio.security.Settings;
import au.edu.eldevio.security.UserHelper;
import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.Person;
import au.edu.eldevio.security.dao.PersonFactory;
import au.edu.eldevio.security.model.User;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PersonUpdateAction
{

	public static void display(HttpServletRequest request, HttpServletResponse response, boolean header) throws IOException
	{
		response.setContentType("text/html");
		User user = UserHelper.getUser(request);
		
		// "id" is required here; without it parseLong(null) throws NumberFormatException before
		// any check runs.
		long personId = Long.parseLong(request.getParameter("id"));
		if(!user.can("Person", "Update", personId))
		{
			AuthorisationFailAction.display(request, response, true);
			return;
		}

		PersonFactory personDao = DAOFactory.getPersonFactory();
		// The log comparisons below rely on originalPerson still holding the stored values after
		// newPerson has been changed.
		Person originalPerson = personDao.get(personId);
		
		Person newPerson = personDao.get(personId);
		newPerson.setName(request.getParameter("person_name"));
		newPerson.setDepartment(request.getParameter("person_department"));
		newPerson.setPosition(request.getParameter("person_position"));
		newPerson.setUsername(request.getParameter("person_username"));
		newPerson.setEmail(request.getParameter("person_email"));
		// An empty username marks the person as external; the username parameter must therefore be
		// posted, even if blank, or length() fails.
		newPerson.setExternal(newPerson.getUsername().length() == 0);

		// Each checkField result is appended as is, so a passing field has to contribute an empty
		// string for warnings to stay empty.
		StringBuffer warnings = new StringBuffer();
		warnings.append(Settings.validator.checkField("person_email", newPerson.getEmail()));
		warnings.append(Settings.validator.checkField("person_name", newPerson.getName()));
		warnings.append(Settings.validator.checkField("person_department", newPerson.getDepartment()));
		warnings.append(Settings.validator.checkField("person_position", newPerson.getPosition()));

		// The username is validated only when given, because a blank one is allowed for external
		// people.
		if(newPerson.getUsername().length() > 0) warnings.append(Settings.validator.checkField("person_username", newPerson.getUsername()));

		if(newPerson.getEmail().toLowerCase().endsWith("university.example") && newPerson.getUsername().length() == 0)
		{
			warnings.append("<li>University username must be provided for members of the university.</li>");
		}
		
		// Any warning stops before the save; the li items are shown inside the person page's error
		// list.
		if(warnings.length() > 0)
		{
			request.getSession().setAttribute("errors", warnings.toString());
			PersonAction.display(request, response, true);
			return;
		}
		
		try
		{
			// Log entries are written only after update returns, so a failed save logs nothing;
			// each entry names the person by the name stored before the edit.
			personDao.update(newPerson);
			if(!originalPerson.getEmail().equals(newPerson.getEmail())) LogHelper.log("Person", "update", user.getPersonId(), "Set person '" + originalPerson.getName() + "' email = '" + newPerson.getEmail() + "'", request.getRemoteAddr());
			if(!originalPerson.getName().equals(newPerson.getName())) LogHelper.log("Person", "update", user.getPersonId(), "Set person '" + originalPerson.getName() + "' name = '" + newPerson.getName() + "'", request.getRemoteAddr());
			if(!originalPerson.getDepartment().equals(newPerson.getDepartment())) LogHelper.log("Person", "update", user.getPersonId(), "Set person '" + originalPerson.getName() + "' department = '" + newPerson.getDepartment() + "'", request.getRemoteAddr());
			if(!originalPerson.getUsername().equals(newPerson.getUsername())) LogHelper.log("Person", "update", user.getPersonId(), "Set person '" + originalPerson.getName() + "' username = '" + newPerson.getUsername() + "'", request.getRemoteAddr());
			if(!originalPerson.getPosition().equals(newPerson.getPosition())) LogHelper.log("Person", "update", user.getPersonId(), "Set person '" + originalPerson.getName() + "' position = '" + newPerson.getPosition() + "'", request.getRemoteAddr());
			request.getSession().setAttribute("info", StringHelper.escapeHtml(newPerson.getName()) + " has been updated.");
			PeopleAction.display(request, response, true);
			return;
		}
		catch(Exception e)
		{
			// The exception's message becomes the error text shown on the person page.
			request.getSession().setAttribute("errors", e.getMessage());
			PersonAction.display(request, response, true);
			return;
		}
		
	}

}
