/*
 * Renders the administration index. Non-administrators get the authorisation-failure page in full
 * layout instead, whatever header says. Each built-in link appears only when the user holds the
 * matching permission. Entries from AdministrationMenu then follow in a separate list.
 */
package au.edu.eldevio.security.action;

import au.edu.eldevio.helper.SessionHelper;
import au.edu.eldevio.security.AdministrationMenu;
import au.edu.eldevio.security.AdministrationMenuItem;
import au.edu.eldevio.security.Settings;
import au.edu.eldevio.security.UserHelper;
import au.edu.eldevio.security.model.User;
import au.edu.eldevio.template.LayoutHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdministrationAction {
    
   public static void display(HttpServletRequest request, HttpServletResponse response, boolean header) throws IOException {
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
        ResourceBundle messages = ResourceBundle.getBundle("security");
        User user = UserHelper.getUser(request);
        
        // The return stops the admin page from being written after the failure page, which always
        // gets its own header and footer.
        if (!user.isAdministrator()) { AuthorisationFailAction.display(request, response, true); return; }
        
        
        if (header) {
            LayoutHelper.headerTitled(out, messages.getString("administration.heading"));
            LayoutHelper.menubar(out, user);
            // breadcrumbHtml is written raw before this page's own heading.
            out.println("<div id=\"breadcrumbs\">");
            out.println(Settings.breadcrumbHtml);
            out.println(messages.getString("administration.heading"));
            out.println("</div>");
            out.println("<div id=\"content\" class=\"noprinturls\">");
        }
        out.println("<h2>"+messages.getString("administration.heading")+"</h2>");
        out.println("<p>"+messages.getString("administration.description")+"</p>");

        
        if (SessionHelper.checkMessage(request, "errors")) {
            out.print("<div class=\"error\"><p><ul>"+SessionHelper.getMessage(request, "errors")+"</ul></div>");
        }
        
        if (SessionHelper.checkMessage(request, "info")) {
            out.print("<div class=\"info\">"+SessionHelper.getMessage(request, "info")+"</div>");
        }
        
        out.println("<ul class=\"administration\">");
        
        if (user.can("Person","View")) {
            out.println(
                "<li class=\"manage_people\">"
                    + "<a href=\""+Settings.baseUrl+"/people\">"+messages.getString("people.heading")+"</a> "
                    + "<span class=\"description\">"+messages.getString("people.description")+"</span>"
                + "</li>");
        }
        
        // Groups and roles both need the System ManageRoles permission.
        if (user.can("System","ManageRoles")) {
            out.println(
                "<li class=\"manage_groups\">"
                    + "<a href=\""+Settings.baseUrl+"/groups\">"+messages.getString("groups.heading")+"</a> "
                    + "<span class=\"description\">"+messages.getString("groups.description")+"</span>"
                + "</li>");
        }
        
        if (user.can("System","ManageRoles")) {
        out.println(
                "<li class=\"manage_roles\">"
                    + "<a href=\""+Settings.baseUrl+"/roles\">"+messages.getString("roles.heading")+"</a> "
                    + "<span class=\"description\">"+messages.getString("roles.description")+"</span>"
                + "</li>");
        }
        
        if (user.can("System","AuditTrail")) {
        out.println(
                "<li class=\"view_events\">"
                    + "<a href=\""+Settings.baseUrl+"/events\">"+messages.getString("events.heading")+"</a> "
                    + "<span class=\"description\">"+messages.getString("events.description")+"</span>"
                + "</li>");
        }
        
        // The reports entry reuses the view_events class.
        if (user.can("SimpleReport","View")) {
        out.println(
                "<li class=\"view_events\">"
                    + "<a href=\""+Settings.baseUrl+"/simple.reports\">"+messages.getString("simplereport.heading")+"</a> "
                    + "<span class=\"description\">"+messages.getString("simplereport.description")+"</span>"
                + "</li>");
        }

        
        out.println("</ul>");
        
        // The custom list is written only when it has items, so no empty list reaches the page.
        if (AdministrationMenu.get().size()>0) {
            out.println("<ul class=\"custom_administration\">");
            for (AdministrationMenuItem item : AdministrationMenu.get()) {
                // The class comes from the item name: "User Reports" becomes "user_reports"; name,
                // link and description are written unescaped.
                out.println("<li class=\""+item.name.replace(" ", "_").toLowerCase()+"\"><a href=\""+Settings.baseUrl+"/"+item.link+"\">"+item.name+"</a> "+item.description+"</li>");
            }
            out.println("</ul>");
        }

        if (header) {
            out.println("</div>");
            LayoutHelper.footer(out);
        }
        
    }
}
