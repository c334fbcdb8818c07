package au.edu.eldevio.authentication;

import java.io.IOException;
import java.util.Map;

/** Checks a username and password against an outside directory. */

public interface Authentication {

    /**
     * Checks the password. On success fills attributes with the entry's
     * ou, mail and displayName, when present.
     */
    public boolean isValidPassword(String username, String password, Map<String,String> attributes) throws IOException;

    public boolean isValidPassword(String username, String password) throws IOException;
}
