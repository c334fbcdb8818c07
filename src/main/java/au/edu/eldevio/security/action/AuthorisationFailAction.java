/*
 * Writes the not-authorised page: the heading and description from the security bundle. With
 * header true it is wrapped in the site header, menu bar and footer; otherwise only the body is
 * written, for embedding in another page.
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

public class AuthorisationFailAction {
    public static void display(HttpServletRequest request, HttpServletResponse response, boolean header) throws IOException {
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
        ResourceBundle messages = ResourceBundle.getBundle("security");
        // The user is needed only for the menu bar in the header branch.
        User user = UserHelper.getUser(request);
        
        if (header) {
            LayoutHelper.headerTitled(out, messages.getString("authorisationfail.heading"));
            LayoutHelper.menubar(out, user);
            out.println("<div id=\"content\" class=\"noprinturls\">");
        }
        
        out.println("<h2>"+messages.getString("authorisationfail.heading")+"</h2>");
        out.println(messages.getString("authorisationfail.description"));
            
        if (header) {
            out.println("</div>");
            LayoutHelper.footer(out);
        }
    }
}
