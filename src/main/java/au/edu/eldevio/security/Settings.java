/*
 * Holds process-wide configuration in mutable static fields with defaults, which other classes
 * read directly, plus the built-in field validation rules. setAuthentication swaps the
 * authenticator held by UserHelper and records the method name with it. loadValidator parses the
 * embedded XML rules into the shared validator.
 */
package au.edu.eldevio.security;

import au.edu.eldevio.authentication.AuthenticationFactory;
import au.edu.eldevio.validator.Validator;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

/** Contains a number of statically accessible properties. */

public class Settings {

    public static String fullUrl = "";
    public static String baseUrl = "";
    
    public static String databaseId = "unknown";
    
    public static String defaultPage = "index.jsp";
    
    public static String appVersion = "undefined";
    /**
     * UserHelper's static initialiser reads this through getAuthentication when the class loads,
     * so the default applies unless setAuthentication runs first.
     */
    private static String authentication = "LDAP";
    public static String firstSigninText = "";
    
    /**
     * Stays null until loadValidator has run.
     */
    public static Validator validator = null;
    
    public static String smtpServer = "example.com";
    public static int smtpPort = 25;
    public static String supportEmail = "support@university.example";
    
    /** The university directory: its address and the entry under which its people stand. */
    public static String ldapUrl = "ldap://localhost:10389/ou=people,dc=university,dc=example";
    
    public static String breadcrumbHtml = "";
        
    public static void loadValidator(ServletContext appContext) throws ServletException {
        try {
            // The rules are read as UTF-8 bytes; an IOException is turned into a ServletException
            // carrying its text.
            validator = new Validator(new ByteArrayInputStream(validations.getBytes("utf8")));
        } catch (IOException ex) { throw new ServletException("Problem loading validations. "+ex.toString()); }
    }
    
    public static void setAuthentication(String method) throws IOException {
        // The authenticator is obtained first, so if the factory throws, neither UserHelper.auth
        // nor the recorded name changes.
        UserHelper.auth = AuthenticationFactory.getAuthenticator(method);
        authentication = method;
    }
    
    public static String getAuthentication() { return authentication; }
    
    /**
     * Each validation block names a form field and a type, and for strings a length range; for
     * example signin_username accepts 2 to 8 characters, and person_department may be empty. Being
     * a static initialiser, it is set when the class loads, before loadValidator can be called.
     */
    private static String validations = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            +"<validations>"
            
            +"<validation>"
            +"<field>signin_password</field>"
            +"<type>string</type>"
            +"<min_length>2</min_length>"
            +"<max_length>30</max_length>"
            +"</validation>"
            
            +"<validation>"
            +"<field>signin_username</field>"
            +"<type>string</type>"
            +"<min_length>2</min_length>"
            +"<max_length>8</max_length>"
            +"</validation>"
            
            +"<validation>"
            +"<field>person_name</field>"
            +"<type>string</type>"
            +"<min_length>3</min_length>"
            +"<max_length>128</max_length>"
            +"</validation>"
            
            +"<validation>"
            +"<field>person_department</field>"
            +"<type>string</type>"
            +"<min_length>0</min_length>"
            +"<max_length>255</max_length>"
            +"</validation>"
            
            +"<validation>"
            +"<field>person_username</field>"
            +"<type>username</type>"
            +"</validation>"
            
            +"<validation>"
            +"<field>person_email</field>"
            +"<type>email</type>"
            +"</validation>"
            
            +"</validations>";

}
