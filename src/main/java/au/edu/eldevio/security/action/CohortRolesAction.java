/*
 * Renders an HTML page listing the roles held by one group, chosen by the id request parameter,
 * plus a form for adding another role. The group is loaded first, then the user's ManageRoles
 * system privilege decides between this page and the authorisation-failure page. Role rows from
 * queryGroupRole are printed as lists under headings, and a new heading starts whenever the
 * resource type or uid differs from the row before. Rows with the same type and uid are therefore
 * only clubbed together when they arrive next to each other. When header is false, only the inner
 * content is written, without layout, breadcrumbs or footer.
 */
package au.edu.eldevio.security.action;

import au.edu.eldevio.helper.SessionHelper;
import au.edu.eldevio.helper.StringHelper;
import au.edu.eldevio.security.Settings;
import au.edu.eldevio.security.UserHelper;
import au.edu.eldevio.security.dao.Cohort;
import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.RoleInfoResult;
import au.edu.eldevio.security.dao.RoleResult;
import au.edu.eldevio.security.model.User;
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

/**
* Display the roles held by a cohort 
*/ 
public class CohortRolesAction {
    public static void display(HttpServletRequest request, HttpServletResponse response, boolean header)
    throws IOException {
        response.setContentType("text/html");

        PrintWriter out = response.getWriter();
        ResourceBundle messages = ResourceBundle.getBundle("security");
        User user = UserHelper.getUser(request);
        
        // With no id parameter the group id stays 0, and the lookup is made with that value.
        long groupId = 0;
        if (request.getParameter("id") != null) {
            groupId = Long.parseLong(request.getParameter("id"));
        }
        Cohort cohort = DAOFactory.getCohortFactory().get(groupId);
        
        // Check privilege
        if ( !user.can("System", "ManageRoles") ) {
            // Passes true, so the failure page draws its own full layout whatever this call's
            // header flag is.
            AuthorisationFailAction.display(request, response, true);
            return;
        }

        // The heading is built once and reused for the title, breadcrumb and h2. The group name is
        // HTML-escaped before it is put into the bundle pattern.
        String heading = new MessageFormat(messages.getString("grouproles.heading")).format(new Object[]{StringHelper.escapeHtml(cohort.getName())});

        if (header) {
            LayoutHelper.headerTitled(out, heading);
            LayoutHelper.menubar(out, user);
            out.println("<div id=\"breadcrumbs\">");
            out.println(Settings.breadcrumbHtml);
            out.println("<a href=\"" + Settings.baseUrl + "/administration\">" + messages.getString("administration.heading") + "</a> &gt;");
            out.println("<a href=\"" + Settings.baseUrl + "/groups\">" + messages.getString("groups.heading") + "</a> &gt;");
            out.println(heading);
            out.println("</div>");
            out.println("<div id=\"content\" class=\"noprinturls\">");
        }
        // The errors text is placed inside a ul, so it is expected to hold li items, in the form
        // PasswordChangeAction stores them.
        if (SessionHelper.checkMessage(request, "errors")) {
            out.print("<div class=\"error\"><p><ul>" + SessionHelper.getMessage(request,"errors") + "</ul></div>");
        }
        if (SessionHelper.checkMessage(request, "info")) {
            out.print("<div class=\"info\">" + SessionHelper.getMessage(request,"info") + "</div>");
        }

        out.println("<h2>" + heading + "</h2>");
        out.println("<p>" + (new MessageFormat(messages.getString("grouproles.description")).format(new Object[]{StringHelper.escapeHtml(cohort.getName())}) ) + "</p>");

        // Display current roles
        List<RoleResult> roles = DAOFactory.queryGroupRole(cohort.getId());
        out.println("<p>");
        if (roles.size() > 0) {
            out.println("The <i>" + StringHelper.escapeHtml(cohort.getName()) + "</i> group has the following roles:");
        }
        else {
            out.println("The <i>" + StringHelper.escapeHtml(cohort.getName()) + "</i> group does not have any roles.");
        }
        out.println("</p>");
        
        // Club roles together
        if (roles.size() > 0) {
            // type and uid hold the values of the heading currently open. Nulls are replaced by
            // 'System roles' and '' before comparing, so the starting values 'Unknown' and '---'
            // open a heading on the first row unless that row has exactly those values.
            String type = "Unknown";
            String resourceName = "";
            String uid = "---";
            String newUid = "";
            
            // Display the table
            boolean hasUl = false;
            for (RoleResult role : roles) {
                String newType = role.getResourceName();
                newUid = role.getResourceUid();
                if (newType == null) newType = "System roles"; 
                if (newUid == null) newUid = "";
                
                // The type is compared case-insensitively and the uid exactly. Example: rows
                // (null,null), (null,null), (Course,c1) give a 'System roles' heading with two
                // items, then a heading named after resource c1 with one item.
                if (!(type.equalsIgnoreCase(newType)) || !uid.equals(newUid)) {
                    // The resource manager is asked for a display name only when the uid changes
                    // to a non-empty value. Any exception from the lookup, including a missing
                    // resource, falls back to the fixed placeholder name.
                    if (!uid.equals(newUid) && newUid.length() > 0) {
                        ResourceManager mgr = ResourceFactory.getResourceManager(newType);
                        try {
                            resourceName = mgr.get(newUid).getName();
                        }
                        catch (Exception e) {
                            resourceName = "Uknown resource";
                        }
                    }
                    
                    type = newType;
                    uid = newUid;
                    if (hasUl) out.println("</ul>");
                    // Rows tied to a resource are headed by its looked-up name, and the others by
                    // the type text.
                    if (uid.length() > 0 ) {
                        out.println("<b>" + resourceName + "</b>");
                    }
                    else {
                        out.println("<b>" + newType + "</b>");
                    }
                    out.println("<ul>");
                    hasUl = true;
                }
                out.print("<li>" + StringHelper.escapeHtml(role.getRoleName()));
                // Each Remove link carries both the group id and the role allocation id, so it
                // names a single allocation rather than a role.
                out.println("  <a href=\"" + Settings.baseUrl + "/group.role.delete?id=" + groupId + "&role_allocation=" + role.getRoleAllocationId() + "\">Remove</a>");
                out.println("</li>");
            }
            // Closes the last list. This is only reached when at least one row was printed, so a
            // ul is always open here.
            out.println("</ul>");
        }
        out.println("<div><form method=\"post\" action=\"" + Settings.baseUrl + "/group.role.add\" class=\"contentform\" id=\"role_add\">");
        // The form posts the loaded group's id to group.role.add, together with the selected
        // role_id.
        out.println("<input type=\"hidden\" name=\"id\" value=\"" + cohort.getId() + "\" />");
        out.println("<h4>Add new role</h4>");
        out.println("<label for='person_name' class='firstquestion'>");
        out.println("<span class='question'>Role</span>");
        out.println("<span class='answer'><select name=\"role_id\" id=\"role_id\">");
        // Every role from queryRoleInfo is offered, and roles flagged as requiring a resource get
        // a faded asterisk after their name.
        List<RoleInfoResult> roleinfo = DAOFactory.queryRoleInfo();
        for (RoleInfoResult item : roleinfo) {
            out.print("<option value=\"" + item.getRoleId() + "\">" + item.getRoleName());
            if(item.isRequiresResource()) {
                out.println("<span class=\"faded\">*</span>");
            }
            out.println("</option>");
        }
        out.println("</select></span>");
        out.println("</label>");
        out.println("");
        out.println("<div class='submit'><input type=\"submit\" value=\"Add role\"/></div>");
        out.println("</form></div>");
                
        // Closes the content div opened with the header, then writes the footer.
        if (header) {
            out.println("</div>");
            LayoutHelper.footer(out);
        }
    }
}
