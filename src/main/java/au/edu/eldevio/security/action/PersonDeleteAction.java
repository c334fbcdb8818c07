/*
 * Marks a person as deleted instead of removing the record. After a per-person permission check,
 * it prints the page header and menu itself, looks the person up by the "id" parameter, sets the
 * deleted flag and saves it. Outcome messages go into the session, and PeopleAction renders the
 * rest of the page with its header turned off, because one was already printed here.
 */
package au.edu.eldevio.security.action;

import au.edu.eldevio.helper.StringHelper;
import au.edu.eldevio.security.LogHelper;
import au.edu.eldevio.security.UserHelper;
import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.Person;
import au.edu.eldevio.security.dao.PersonFactory;
import au.edu.eldevio.security.model.User;
import au.edu.eldevio.template.LayoutHelper;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * Delete Person Action
 */
public class PersonDeleteAction {

    /**
     * The "id" parameter must be numeric. It is parsed once for the permission check and again for
     * the lookup.
     */
    public static void display(HttpServletRequest request,HttpServletResponse response) throws IOException {

        response.setContentType("text/html");

        PrintWriter out = response.getWriter();

        User user = UserHelper.getUser(request);

        // Make sure this user can perform this action
        if (!user.can("Person", "Delete", Long.parseLong(request.getParameter("id")))) {
            AuthorisationFailAction.display(request, response, true);
            return;
        }

        // Set the page header stuff
        LayoutHelper.headerTitled(out, "Delete person");
        LayoutHelper.menubar(out, user);
        out.println("<div id=\"content\" class=\"noprinturls\">");

        PersonFactory personDao =  DAOFactory.getPersonFactory();

        // get returning null for an unknown id becomes the warning below.
        Person person = personDao.get(Long.parseLong(request.getParameter("id")));

        StringBuffer warnings = new StringBuffer();

        if (person == null)
            warnings.append("<li>This person does not exist. Perhaps they were already deleted.</li>");

        if (warnings.length() > 0) {
            request.getSession().setAttribute("errors", warnings.toString());
            // false because this action already printed the header and menu.
            PeopleAction.display(request,response,false);
            return;
        }
        
        // The log entry is written before the update, so a failing update still leaves the entry
        // behind.
        try {
            // Log the action
            LogHelper.log("Person", "delete", user.getPersonId(), "Remove person '" + person.getName() + "'", request.getRemoteAddr());

            // Soft delete: the record stays in storage with only its deleted flag set.
            person.setDeleted(true);
            personDao.update(person);
            request.getSession().setAttribute("info", StringHelper.escapeHtml(person.getName()) + " has been removed.");
            PeopleAction.display(request,response,false);
            return;
        } catch (Exception e) {
            request.getSession().setAttribute("errors", e.getMessage() == null ? null : StringHelper.escapeHtml(e.getMessage()));
        }
        PeopleAction.display(request,response,false);
    }

}
