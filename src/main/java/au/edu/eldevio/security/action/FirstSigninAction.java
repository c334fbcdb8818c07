/*
 * Shows the configured first sign-in text to the current user, then clears that person's
 * first-signin flag in storage. The flag is cleared on every call, after the text has been
 * written. The person record is loaded fresh by the user's person id rather than taken from the
 * User object. The header flag decides whether layout, breadcrumbs and footer are drawn.
 */
package au.edu.eldevio.security.action;

import au.edu.eldevio.security.Settings;
import au.edu.eldevio.security.UserHelper;
import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.Person;
import au.edu.eldevio.security.model.User;
import au.edu.eldevio.template.LayoutHelper;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FirstSigninAction {
    public static void display(HttpServletRequest request, HttpServletResponse response, boolean header)
    throws IOException {
        response.setContentType("text/html");

        PrintWriter out = response.getWriter();
        User user = UserHelper.getUser(request);

        // Page header
        if (header) {
            LayoutHelper.headerTitled(out, "Welcome");
            LayoutHelper.menubar(out, user);
            out.println("<div id=\"breadcrumbs\">");
            out.println(Settings.breadcrumbHtml);
            out.println("Welcome");
            out.println("</div>");
            out.println("<div id=\"content\" class=\"noprinturls\">");
        }
        
        out.println(Settings.firstSigninText);
        // Clear the first signin flag
        Person person = DAOFactory.getPersonFactory().get(user.getPersonId());
        person.setFirstSignin(false);
        DAOFactory.getPersonFactory().update(person);
        
        // Page footer
        if (header) {
            out.println("</div>");
            LayoutHelper.footer(out);
        }
    }
}
