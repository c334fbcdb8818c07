/*
 * Syncs a person's group memberships with the submitted form, where each checked group arrives as
 * a parameter named "group_" followed by the group id. A first pass inserts a membership for each
 * such parameter the person does not already have. A second pass deletes each existing membership
 * with no matching parameter. Both passes compare against one membership list read before any
 * change, and each insert or delete is logged with the person and group names. Success goes to
 * PersonAction; any exception goes to PersonRolesAction with its escaped message.
 */
package au.edu.eldevio.security.action;

import au.edu.eldevio.helper.StringHelper;
import au.edu.eldevio.security.LogHelper;
import au.edu.eldevio.security.UserHelper;
import au.edu.eldevio.security.dao.Cohort;
import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.Person;
import au.edu.eldevio.security.dao.PersonCohort;
import au.edu.eldevio.security.dao.PersonCohortFactory;
import au.edu.eldevio.security.model.User;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * Update a collection of group memberships
 */
public class PersonGroupUpdateAction {

    public static void display(HttpServletRequest request,HttpServletResponse response,boolean header) throws IOException {
        response.setContentType("text/html");

        User user = UserHelper.getUser(request);

        if (!user.can("System", "ManageGroup")) {
            AuthorisationFailAction.display(request, response, true);
            return;
        }


        // A missing id leaves 0, which is then used for every lookup below.
        long personId = 0;
        if (request.getParameter("id") != null)
            personId = Long.parseLong(request.getParameter("id"));

        // Get the person being updated
        Person person = DAOFactory.getPersonFactory().get(personId);

        try {
            // The membership list is read once (up to 100 records). Memberships inserted in the
            // first pass are not in it, so the second pass never removes them.
            PersonCohortFactory memberFactory =  DAOFactory.getPersonCohortFactory();

            // Get the groups this person is currently a member of
            List<PersonCohort> membership = memberFactory.getByPersonId(personId, 0, 100);

            // Process all group_ arguments
            for (String parameter : request.getParameterMap().keySet()) {
                if (parameter.startsWith("group_")) {
                    // "group_" is 6 characters, so "group_42" yields 42. A non-numeric suffix
                    // throws NumberFormatException, which the catch below handles.
                    long cohortId = Long.parseLong(parameter.substring(6));

                    boolean hasMembership = false;
                    for (PersonCohort item : membership) {
                        // Records with group ids 10, 20 or 30 are skipped here and again in the
                        // removal pass, so this action never removes them.
                        if (item.getCohortId() == 10 || item.getCohortId() == 20 || item.getCohortId() == 30)
                            continue;
                        if (item.getCohortId() == cohortId) {
                            hasMembership = true;
                            break;
                        }
                    }
                    if (!hasMembership) {
                        PersonCohort item = new PersonCohort();
                        item.setPersonId(personId);
                        item.setCohortId(cohortId);
                        memberFactory.insert(item);

                        // The group is looked up only to put its name in the log entry.
                        Cohort cohort = DAOFactory.getCohortFactory().get(cohortId);
                        LogHelper.log("System", "RoleManage", user.getPersonId(), "Person '" + person.getName() + "' added to the '" + cohort.getName() + "' group", request.getRemoteAddr());
                    }
                }
            }

            // Process all membership records and see if a corresponding group_ argument is present
            for (PersonCohort item : membership) {
                if (item.getCohortId() == 10 || item.getCohortId() == 20 || item.getCohortId() == 30)
                    continue;
                boolean hasMembership = false;

                // Every parameter is scanned without breaking early; a match anywhere keeps the
                // membership.
                for (String parameter : request.getParameterMap().keySet()) {
                    if (parameter.startsWith("group_")) {
                        long cohortId = Long.parseLong(parameter.substring(6));
                        if (cohortId == item.getCohortId())
                            hasMembership = true;
                    }
                }
                if (!hasMembership) {
                    // Removal is by the person id and group id pair.
                    memberFactory.deleteByPersonIdCohortId(personId, item.getCohortId());

                    Cohort cohort = DAOFactory.getCohortFactory().get(item.getCohortId());
                    LogHelper.log("System", "RoleManage", user.getPersonId(), "Person '" + person.getName() + "' removed from the '" + cohort.getName() + "' group", request.getRemoteAddr());
                }
            }
        } catch (Exception e) {
            request.getSession().setAttribute("errors", e.getMessage() == null ? null : StringHelper.escapeHtml(e.getMessage()));
            PersonRolesAction.display(request,response,true);
            return;
        }
        PersonAction.display(request,response,true);
    }

}
