package au.edu.eldevio.security;

import au.edu.eldevio.security.model.User;

import java.util.Map;

/**
 * This class allows the project using this security library to create hooks
 * in these two signin events.
 */
public interface SecurityEventListener {
    public void firstSignin(User user, Map<String,String> attributes);
    public void signin(User user, Map<String,String> attributes);
}
