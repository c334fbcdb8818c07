/*
 * Renders the form for choosing the resource a role needs before it can be allocated to a person.
 * It works out the resource type from the role's privileges, loads the person and role, checks the
 * ManageRoles permission, and then prints the optional page frame, any session messages, and a
 * form listing every resource of that type. The form posts to the role-add action with the person
 * id, role id and chosen "resource_uid", which lets PersonRoleAddAction complete the allocation.
 */
package au.edu.eldevio.security.action;

import au.edu.eldevio.helper.SessionHelper;
import au.edu.eldevio.helper.StringHelper;
import au.edu.eldevio.security.Settings;
import au.edu.eldevio.security.UserHelper;
import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.Person;
import au.edu.eldevio.security.dao.Privilege;
import au.edu.eldevio.security.dao.Role;
import au.edu.eldevio.security.model.User;
import au.edu.eldevio.security.resource.Resource;
import au.edu.eldevio.security.resource.ResourceFactory;
import au.edu.eldevio.security.resource.ResourceManager;
import au.edu.eldevio.template.LayoutHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * Allow the user to select the resource for a role
 *
 * This screen only allows one role to be added at a time.
 */
public class PersonRoleResourceSelectAction {

    public static void display(HttpServletRequest request,HttpServletResponse response,boolean header) throws IOException {

        response.setContentType("text/html");
        PrintWriter out = response.getWriter();

        ResourceBundle messages = ResourceBundle.getBundle("security");

        User user = UserHelper.getUser(request);

        long personId = 0;
        long roleId = 0;
        
        String resourceType = null;

       // Missing parameters leave both ids at 0.
       if (request.getParameter("id") != null)
           personId = Long.parseLong(request.getParameter("id"));
        if (request.getParameter("role_id") != null)
            roleId = Long.parseLong(request.getParameter("role_id"));


        List<Privilege> privileges = DAOFactory.getPrivilegeFactory().getByRoleId(roleId, 0, 100);
        // This is the same rule as the role-add action: the last privilege requiring a resource
        // sets the type, so the resources offered match the type that action will store.
        for (Privilege privilege : privileges) {
            if (privilege.isRequiresResource())
                resourceType = privilege.getResource();
        }

        // Get the person being updated
        Person person = DAOFactory.getPersonFactory().get(personId);

        // Get the role being allocated
        Role role = DAOFactory.getRoleFactory().get(roleId);

        // The permission check comes after the privilege, person and role lookups, so those
        // lookups run even for users who are then refused.
        if (!user.can("System", "ManageRoles")) {
            AuthorisationFailAction.display(request, response, true);
            return;
        }

        // The heading comes from the "personroles.heading" template, with the escaped person name
        // as {0}. It is used for both the title and the last breadcrumb.
        String heading = new MessageFormat(messages.getString("personroles.heading")).format(new Object[]{StringHelper.escapeHtml(person.getName())});
        // Set the page header stuff
        if (header) {
            // The breadcrumbs link the administration page, the people list and this person's
            // page, ending with the heading as plain text.
            LayoutHelper.headerTitled(out, heading);
            LayoutHelper.menubar(out, user);
            out.println("<div id=\"breadcrumbs\">");
               out.println(Settings.breadcrumbHtml);
               out.println("<a href=\"" + Settings.baseUrl + "/administration" + "\">"+messages.getString("administration.heading")+"</a> &gt;");
               out.println("<a href=\"" + Settings.baseUrl + "/people" + "\">"+ messages.getString("people.heading") +"</a> &gt;");
               out.println("<a href=\"" + Settings.baseUrl + "/people/"+ person.getId() + "\">"+ StringHelper.escapeHtml(person.getName()) +"</a> &gt;");
               out.println(heading);
            out.println("</div>");
            out.println("<div id=\"content\" class=\"noprinturls\">");
        }
        // Display any error/info from the session
        if (SessionHelper.checkMessage(request, "errors"))
            out.print("<div class=\"error\"><p><ul>"+SessionHelper.getMessage(request, "errors")+"</ul></div>");
        // The session info message includes the one set by PersonRoleAddAction that names the
        // required resource type.
        if (SessionHelper.checkMessage(request, "info"))
            out.print("<div class=\"info\">"+SessionHelper.getMessage(request, "info")+"</div>");

        // Start outputting the page
        out.println("<h2>"+resourceType+" selection</h2>");

        out.println("<p>This role requires a speciffic resource for it to be applied.</p>");

        // Display add role
        out.println("<div><form method=\"post\" action=\"" + Settings.baseUrl + "/person.role.add\" class=\"contentform\" id=\"role_add\">");
        // These hidden fields send the same id and role_id back to the add action, alongside the
        // selected resource_uid.
        out.println("<input type=\"hidden\" name=\"id\" value=\""+person.getId()+"\" />");
        out.println("<input type=\"hidden\" name=\"role_id\" value=\""+role.getId()+"\" />");
         out.println("<h4>Add new role</h4>");
        out.println("<label for='role_id' class='firstquestion'>");
        out.println("<span class='question'>Role</span>");
        out.println("<span class='answer'>"+StringHelper.escapeHtml(role.getName())+"</span>");
        out.println("</label>");
        out.println("");
        out.println("<label for='resource_uid'>");
        out.println("<span class='question'>"+resourceType+"</span>");
        out.println("<span class='answer'><select name=\"resource_uid\" id=\"resource_uid\">");
        // The manager for the resource type lists all resources of that type. Each becomes an
        // option whose value is its uid, which is submitted as resource_uid.
        ResourceManager manager = ResourceFactory.getResourceManager(resourceType);
        for (Resource resource : manager.getAll()) {
            out.print("<option value=\""+resource.getUid()+"\">" + resource.getName());
            out.println("</option>");
        }
        out.println("</select></span>");
        out.println("</label>");
        out.println("");
        out.println("<div class='submit'><input type=\"submit\" value=\"Add role\"/></div>");
        out.println("</form></div>");


        // The content div and footer are closed only when the header branch opened them above.
        if (header) {
            out.println("</div>");
            LayoutHelper.footer(out);
        }

    }
}
