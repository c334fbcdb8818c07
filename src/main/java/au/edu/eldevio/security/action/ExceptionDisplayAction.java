/*
 * Renders a system-error page for a caught exception. The full stack trace goes to
 * printStackTrace's default stream, while the page shows only the exception's toString text,
 * HTML-escaped. The header flag decides whether layout and footer are drawn around the content.
 * getStackTrace converts any Throwable's trace into a String, and display itself does not call it.
 */
package au.edu.eldevio.security.action;

import au.edu.eldevio.helper.StringHelper;
import au.edu.eldevio.security.UserHelper;
import au.edu.eldevio.security.model.User;
import au.edu.eldevio.template.LayoutHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExceptionDisplayAction {
    public static void display(HttpServletRequest request, HttpServletResponse response, 
                               boolean header, Exception e)
    throws IOException {
        response.setContentType("text/html");

        PrintWriter out = response.getWriter();
        ResourceBundle messages = ResourceBundle.getBundle("security");
        User user = UserHelper.getUser(request);

        if (header) {
            LayoutHelper.headerTitled(out, messages.getString("systemerror.heading"));
            LayoutHelper.menubar(out, user);
            out.println("<div id=\"content\" class=\"noprinturls\">");
        }

        out.println("<h2>" + messages.getString("systemerror.heading") + "</h2>");

        out.println("<p>" + messages.getString("systemerror.description") + "</p>");
        out.println("<div class=\"error\">");
        // The stack trace goes to the server log; the visitor reads the message alone.
        e.printStackTrace();
        // toString gives the exception's class name and message. Escaping makes any markup in the
        // message appear as text.
        out.println(StringHelper.escapeHtml(e.toString()));
        out.println("</div>");

        if (header) {
            out.println("</div>");
            LayoutHelper.footer(out);
        }
    }
    
    // returns a stack trace as a string
    public static String getStackTrace(Throwable t) {
        // Prints the trace into an in-memory StringWriter. Both writers are flushed before
        // toString reads the collected text.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        t.printStackTrace(pw);
        pw.flush();
        sw.flush();
        return sw.toString();
    }
}
