/*
 * Checks a password by binding to the directory as the user, with a DN built from the username and
 * the path of Settings.ldapUrl. After the bind it reads ou, mail and displayName from the user's
 * own entry. A bind rejected as bad credentials gives false; any other directory failure becomes
 * IOException.
 */
package au.edu.eldevio.authentication;

import au.edu.eldevio.security.Settings;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/** Checks a password by binding to the directory in Settings.ldapUrl as that user. */

public class LdapAuthentication implements Authentication {

    /**
     * The attributes read after a successful bind, and the only keys ever put into the caller's
     * map.
     */
    private static final String[] ATTRIBUTES = { "ou", "mail", "displayName" };

    public boolean isValidPassword(String username, String password) throws IOException {
        return isValidPassword(username, password, new HashMap<String,String>());
    }

    public boolean isValidPassword(String username, String password, Map<String,String> attributes) throws IOException {
        // an empty password would be an anonymous bind
        if (password == null || password.length() == 0) return false;

        String url = Settings.ldapUrl;
        String baseDn;
        try {
            baseDn = new URI(url).getPath();
        } catch (URISyntaxException ex) {
            throw new IOException("Bad directory address '"+url+"': "+ex.getMessage());
        }
        if (baseDn == null) baseDn = "";
        if (baseDn.startsWith("/")) baseDn = baseDn.substring(1);
        // Escaping keeps characters such as ',' or '+' inside the value, e.g. user a+b with base
        // dc=x binds as uid=a\+b,dc=x.
        String userRdn = "uid="+Rdn.escapeValue(username);
        String userDn = userRdn+(baseDn.length() > 0 ? ","+baseDn : "");

        Hashtable<String,String> env = new Hashtable<String,String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, url);
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, userDn);
        env.put(Context.SECURITY_CREDENTIALS, password);

        DirContext ctx = null;
        try {
            ctx = new InitialDirContext(env);
            // names in this context are relative to the base DN of the url
            Attributes found = ctx.getAttributes(new LdapName(userRdn), ATTRIBUTES);
            for (String name : ATTRIBUTES) {
                Attribute attribute = found.get(name);
                if (attribute != null && attribute.get() != null) attributes.put(name, attribute.get().toString());
            }
            return true;
        } catch (AuthenticationException ex) {
            // A bind rejected for its credentials is an ordinary failed check, so it returns false
            // rather than an error.
            return false;
        } catch (NamingException ex) {
            throw new IOException("Problem talking to the directory at '"+url+"': "+ex.toString());
        } finally {
            if (ctx != null) {
                // A failure to close is ignored so that it cannot replace the result or exception
                // already chosen.
                try { ctx.close(); } catch (NamingException ex) { }
            }
        }
    }
}
