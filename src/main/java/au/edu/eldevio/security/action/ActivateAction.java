/*
 * Renders the page reached from an account activation or password reset link. The key comes from
 * the activation_key parameter or, failing that, the last path segment. It is looked up first
 * among activation keys, then among password resets, and the kind found picks the heading and the
 * form: activation posts to person.activate, reset to password.change, both sending the key back
 * as a hidden field. If neither matches, an invalid-link notice is shown. header wraps the body in
 * the site layout.
 */
package au.edu.eldevio.security.action;

import au.edu.eldevio.helper.SessionHelper;
import au.edu.eldevio.helper.StringHelper;
import au.edu.eldevio.security.Settings;
import au.edu.eldevio.security.UserHelper;
import au.edu.eldevio.security.dao.ActivationKey;
import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.PasswordReset;
import au.edu.eldevio.security.model.User;
import au.edu.eldevio.template.LayoutHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ActivateAction {
    public static void display(HttpServletRequest request, HttpServletResponse response, boolean header) throws IOException {
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
        ResourceBundle messages = ResourceBundle.getBundle("security");
        User user = UserHelper.getUser(request);
        
        String uid = request.getParameter("activation_key");
        // if the parameter is missing, take the key from the last path segment
        if (uid == null) {
            // For "/person/ab%20c" this takes "ab%20c" and then unescapes it; with no slash,
            // lastIndexOf gives -1 and the whole URI is used.
            uid = request.getRequestURI().substring(request.getRequestURI().lastIndexOf("/") + 1);
            uid = StringHelper.urlUnescape(uid);
        }
        ActivationKey key = null;
        PasswordReset pkey = null;
        if (uid != null) {
            List<ActivationKey> keys = DAOFactory.getActivationKeyFactory().getByUid(uid, 0L, 1L);
            if (keys.size()>0) {
                key = keys.get(0);
            }
            // Password resets are searched only when no activation key matched, so a uid present
            // in both resolves to activation.
            if (key == null) {
                // check the password reset factory
                List<PasswordReset> pkeys = DAOFactory.getPasswordResetFactory().getByUid(uid, 0L, 1L);
                if (pkeys.size()>0) {
                    pkey = pkeys.get(0);
                }
                
            }
        }
        
        
        if (header) {
            // With no match at all the password reset heading is used.
            if (key != null) {
                LayoutHelper.headerTitled(out, messages.getString("accountactivation.heading"));
            } else {
                LayoutHelper.headerTitled(out, messages.getString("passwordreset.heading"));
            }
            LayoutHelper.menubar(out, user);
            out.println("<div id=\"content\" class=\"noprinturls\">");
        }
        
        if (SessionHelper.checkMessage(request, "info")) {
            out.print("<div class=\"info\">"+SessionHelper.getMessage(request, "info")+"</div>");
        }
        
        if (SessionHelper.checkMessage(request, "errors")) {
            // Session messages are written as they are, inside the page markup.
            out.print("<div class=\"error\">Could not activate your account: "+SessionHelper.getMessage(request, "errors")+"</div>");
        }
        
        
        if (key != null) {
            out.println("\t\t<div id=\"password_reset_request_form\">");
            out.println("\t\t<form method=\"post\" action=\"" + Settings.baseUrl + "/person.activate\" class=\"contentform\" name=\"password_reset_request\" id=\"password_reset_request\">");
            // The uid is escaped because it is written inside an attribute value.
            out.println("\t\t<input type=\"hidden\" name=\"activation_key\" id=\"activation_key\" value=\"" + StringHelper.escapeHtml(key.getUid()) + "\"/>");
            out.println("\t\t<h2>" + messages.getString("accountactivation.heading") + "</h2>");
            out.println("\t\t<p>" + messages.getString("accountactivation.description") + "</p>");
            out.println();
            out.println("\t\t<label for=\"new_password\">");
            out.println("\t\t    <span class=\"question\">New password</span>");
            out.println("\t\t    <span class=\"answer\"><input type=\"password\" name=\"new_password\" id=\"new_password\" value=\"\"/><div style=\"border: 0px;\" id=\"password_feedback\"></div></span>");
            out.println("\t\t</label>");
            out.println();
            out.println("\t\t<label for=\"new_password_confirmation\">");
            out.println("\t\t    <span class=\"question\">Confirm new password</span>");
            out.println("\t\t    <span class=\"answer\"><input type=\"password\" name=\"new_password_confirmation\" id=\"new_password_confirmation\" value=\"\"/></span>");
            out.println("\t\t</label>");
            out.println();
            out.println("\t\t<div class=\"submit\">");
            out.println("\t\t\t<input type=\"submit\" value=\"" + messages.getString("accountactivation.submit") + "\"/>");
            out.println("\t\t</div>");
            out.println();
            out.println("\t\t</form>");
            out.println("\t\t</div>");
        }
        
        // At most one of key and pkey is set, so only one form appears.
        if (pkey != null) {
            out.println("\t\t<div id=\"password_reset_request_form\">");
            out.println("\t\t<form method=\"post\" action=\"" + Settings.baseUrl + "/password.change\" class=\"contentform\" name=\"password_reset_request\" id=\"password_reset_request\">");
            out.println("\t\t<input type=\"hidden\" name=\"activation_key\" id=\"activation_key\" value=\"" + StringHelper.escapeHtml(pkey.getUid()) + "\"/>");
            out.println("\t\t<h2>" + messages.getString("passwordreset.heading") + "</h2>");
            out.println("\t\t<p>" + messages.getString("passwordreset.description") + "</p>");
            out.println();
            out.println("\t\t<label for=\"new_password\">");
            out.println("\t\t    <span class=\"question\">New password</span>");
            out.println("\t\t    <span class=\"answer\"><input type=\"password\" name=\"new_password\" id=\"new_password\" value=\"\"/><div style=\"border: 0px;\" id=\"password_feedback\"></div></span>");
            out.println("\t\t</label>");
            out.println();
            out.println("\t\t<label for=\"new_password_confirmation\">");
            out.println("\t\t    <span class=\"question\">Confirm new password</span>");
            out.println("\t\t    <span class=\"answer\"><input type=\"password\" name=\"new_password_confirmation\" id=\"new_password_confirmation\" value=\"\"/></span>");
            out.println("\t\t</label>");
            out.println();
            out.println("\t\t<div class=\"submit\">");
            out.println("\t\t\t<input type=\"submit\" value=\"" + messages.getString("passwordreset.submit") + "\"/>");
            out.println("\t\t</div>");
            out.println();
            out.println("\t\t</form>");
            out.println("\t\t</div>");
        }
        
        // Both relative paths are written; they resolve one directory level apart from the page
        // URL.
        out.println("<script type=\"text/javascript\" src=\"../scripts/password.js\"></script>");
        out.println("<script type=\"text/javascript\" src=\"scripts/password.js\"></script>");
        
        if (key == null && pkey==null) {
            out.println("<h2>Invalid activation key</h2>");
            out.println("<p>");
            out.println("The link you followed is invalid. This may be because your password may have already been set, or the URL in your web browser does not match the URL in your email.");
            out.println("</p>");
        }
            
        
        
        // Closes the content div opened in the header branch.
        if (header) {
            out.println("</div>");
            LayoutHelper.footer(out);
        }
        
    }
}
