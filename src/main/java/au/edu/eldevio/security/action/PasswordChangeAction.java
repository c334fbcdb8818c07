/*
 * Completes a password reset. It looks up the reset key named by activation_key and checks the new
 * password and its confirmation. On failure it returns to the activation page with error items in
 * the session. On success it stores the encoded password, logs the reset, deletes the key and
 * shows the sign-in page. All three checks run before the decision, so every failing rule is
 * reported together.
 */
package au.edu.eldevio.security.action;

import au.edu.eldevio.security.LogHelper;
import au.edu.eldevio.security.PasswordHelper;
import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.PasswordReset;
import au.edu.eldevio.security.dao.Person;

import java.io.IOException;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PasswordChangeAction {
    public static void display(HttpServletRequest request, HttpServletResponse response, boolean header)
    throws IOException {
        response.setContentType("text/html");

        ResourceBundle messages = ResourceBundle.getBundle("security");

        String uid = request.getParameter("activation_key");
        String password = request.getParameter("new_password");
        String password2 = request.getParameter("new_password_confirmation");

        // Check activation key is valid
        PasswordReset key = null;
        // Only the first key returned by the lookup is used, and an unknown key leaves key null.
        List<PasswordReset> keys = DAOFactory.getPasswordResetFactory().getByUid(uid, 0, 1);
        if ( keys.size() > 0 ) {
            key = keys.get(0);
        }
        
        StringBuffer warnings = new StringBuffer();
        if ( key == null ) {
            warnings.append("<li>" + messages.getString("password.key.error") + "</li>");
        }
        // Passwords of four characters or fewer are rejected. Example: 'abcd' fails, 'abcde'
        // passes.
        if ( password.length() < 5 ) {
            warnings.append("<li>" + messages.getString("password.length.error") + "</li>");
        }
        if ( !password.equals(password2) ) {
            warnings.append("<li>" + messages.getString("password.confirmation.error") + "</li>");
        }
        
        if ( warnings.length() > 0 ) {
            // The errors session attribute holds a string of li items, the same key the pages here
            // read through SessionHelper.
            request.getSession().setAttribute("errors", warnings.toString());
            ActivateAction.display(request, response, true);
        }
        else {
            // Change in password
            try {
                Person person = DAOFactory.getPersonFactory().get(key.getPersonId());
                person.setPassword(PasswordHelper.encodePasswordIgnoreException(password));
                DAOFactory.getPersonFactory().update(person);
                LogHelper.log("Person", 
                              "PasswordReset", 
                              person.getId(), 
                              "Password has been reset",
                              request.getRemoteAddr());
                // Delete activation key
                DAOFactory.getPasswordResetFactory().deleteByUid(uid);
            }
            catch (Exception e) {
                // An exception from the update, the log or the key deletion sends the user back to
                // the activation page with its message as the error. The return skips the sign-in
                // page.
                request.getSession().setAttribute("errors", e.getMessage());
                ActivateAction.display(request, response, true);
                return;
            }
            // Show the sign-in page
            SigninAction.display(request, response, true);
        }
    }
}
