/*
 * Maps an authentication method name to its authenticator; only "LDAP" is known, and any other
 * name, null included, throws IOException.
 */
package au.edu.eldevio.authentication;

import java.io.IOException;

/** Gives the authenticator for a named method. */

public class AuthenticationFactory {

    public static Authentication getAuthenticator(String method) throws IOException {
        if ("LDAP".equals(method)) return new LdapAuthentication();
        throw new IOException("Unknown authentication method '"+method+"'");
    }
}
