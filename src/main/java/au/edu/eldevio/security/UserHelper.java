/*
 * Turns a sign-in into a User carrying permissions. Passwords are checked either by the configured
 * authenticator or against the locally stored hash, falling back to the authenticator.
 * loadUserInformation finds or creates the Person record, gathers permissions from the person,
 * their cohorts and fixed cohort ids, marks administrators, then notifies registered listeners.
 * getUser returns the session's User or one shared guest User built from cohort 10's permissions.
 * The static initialiser sets the authenticator, person factory and guest at class load.
 */
package au.edu.eldevio.security;

import au.edu.eldevio.authentication.Authentication;
import au.edu.eldevio.authentication.AuthenticationFactory;
import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.Person;
import au.edu.eldevio.security.dao.PersonFactory;
import au.edu.eldevio.security.dao.PersonPermission;
import au.edu.eldevio.security.model.User;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class UserHelper {
    /**
     * Public so that Settings.setAuthentication can replace it after class load.
     */
    public static Authentication auth;
    private static PersonFactory personFactory = null;
    /**
     * Listeners are called in the order they were registered.
     */
    private static List<SecurityEventListener> securityEventListeners = new ArrayList<SecurityEventListener>();
    /**
     * Volatile, so a guest rebuilt by resetGuestUser is seen by other request threads once
     * assigned.
     */
    private static volatile User guestUser;


    
    static {
        try {
            // On IOException the stack trace is printed, and whichever of auth and personFactory
            // was not yet set stays null.
            auth = AuthenticationFactory.getAuthenticator(Settings.getAuthentication());
            personFactory = DAOFactory.getPersonFactory();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // The guest is built even when the lines above failed.
        guestUser = loadGuestUser();

    }
    
    public static void registerSecurityEventListener(SecurityEventListener hook) {
        securityEventListeners.add(hook);
    }
    
    public static boolean isValidPassword(String username, String password, Map<String,String> attributes) throws IOException {
        return auth.isValidPassword(username, password, attributes);
    }
    
    public static boolean isValidInternalPassword(String email, String password) throws IOException {
        
        // Only the first match is used.
        List<Person> person = personFactory.getByEmailDeleted(email, false, 0L, 1L);
        if (person==null || person.size()==0) {
            LogHelper.log("System", "signin", 0L, "Password check  for '"+email+"' failed. "
                + "This email address does not exist in the system, or belongs to an account that was deleted.", "");
            return false;
        }
        
        try {
            // check the locally stored password
            
            if (PasswordHelper.testPassword(password, person.get(0).getPassword())) { return true; }
            
            // fall back to the configured authenticator
            
            if (person.get(0).getUsername().length()>0) {
                return auth.isValidPassword(person.get(0).getUsername(), password);
            } else {
                return false;
            }
            
        } catch (NoSuchAlgorithmException ex) { ex.printStackTrace(); }
        return false;
    }
    
    /**
     * Name defaults to the username. Email is the username itself if it contains "@", otherwise
     * the username plus a fixed domain. Directory attributes ou, mail and displayName override
     * these; for example "jsmith" with displayName "J Smith" is stored with name "J Smith".
     * firstSignin is set, so listeners' firstSignin fires on this load.
     */
    public static Person newPerson(String username, Map<String,String> attributes) throws IOException {
        Person person = new Person();
        person.setDeleted(false);
        person.setUsername(username);
        person.setDisabled(false);
        person.setFirstSignin(true);
        if (username.contains("@")) { // if it's an email address
            person.setEmail(username);
        } else {
            person.setEmail(username+"@university.example");
        }
        person.setDepartment("");
        person.setName(username);
        
        if (attributes.containsKey("ou")) person.setDepartment(attributes.get("ou"));
        if (attributes.containsKey("mail")) person.setEmail(attributes.get("mail"));
        if (attributes.containsKey("displayName")) person.setName(attributes.get("displayName"));
        
        // The person returned by insert, not the local one, supplies the id used afterwards.
        person = personFactory.insert(person);
        
        LogHelper.log("Person", "add", 0L, "Auto created account upon first system sign in (Name: "+person.getName()+")", "");
        return person;
    }

    public static User loadUserInformation(String signinUsername, Map<String,String> attributes) throws IOException {
        try {
            // The exception is ignored, so a database that cannot be reached fails on the queries
            // below instead.
            personFactory.countAll(); // if it throws exception, can't connect to database.
        } catch (Exception ex) {
            // can't connect to database...
        }
        Person person = null;
        // Sign-ins containing "@" are matched on email, others on username.
        if (signinUsername.contains("@")) {
            List<Person> people = personFactory.getByEmailDeleted(signinUsername, false, 0L, 1L);
            if (people.size()>0) person = people.get(0);
            if (person == null) {
                LogHelper.log("System", "error", 0L, "loadUserInformation('"+signinUsername
                    + "') called on an email address that does not exist.", "");
            }
        } else {
            List<Person> people = personFactory.getByUsernameDeleted(signinUsername, false, 0L, 1L);
            if (people.size()>0) person = people.get(0);
        }
        
        // A missing person is created automatically, in the email case too after the error is
        // logged.
        if (person == null) {
            person = UserHelper.newPerson(signinUsername, attributes);
        }

        User user = new User();
        user.setPersonId(person.getId());
        user.setName(person.getName());
        user.setAuthenticated(true);
        // External means an empty username, as for an account found by email that has none.
        user.setExternal(person==null || person.getUsername().length()==0);
        
        boolean hasManageRoles = false;
        // Permissions carrying a uid are added with it, others without; ManageRoles from any
        // source except cohort 10 makes the user an administrator.
        for (PersonPermission permission : DAOFactory.queryPersonPermissions(person.getId(), person.getId())) {
            if (permission.getUid().length()>0) user.addPermission(permission.getResource(), permission.getAction(), permission.getUid());
            else user.addPermission(permission.getResource(), permission.getAction());
            
            if (permission.getAction().equals("ManageRoles")) hasManageRoles = true;
        }
        for (PersonPermission permission : DAOFactory.queryPersonCohortPermissions(person.getId(), person.getId())) {
            if (permission.getUid().length()>0) user.addPermission(permission.getResource(), permission.getAction(), permission.getUid());
            else user.addPermission(permission.getResource(), permission.getAction());
            
            if (permission.getAction().equals("ManageRoles")) hasManageRoles = true;
        }
        
        // cohort everyone
        for (PersonPermission permission : DAOFactory.queryCohortPermissions(10L, 10L)) {
            if (permission.getUid().length()>0) user.addPermission(permission.getResource(), permission.getAction(), permission.getUid());
            else user.addPermission(permission.getResource(), permission.getAction());
        }
        
        for (PersonPermission permission : DAOFactory.queryCohortPermissions(20L, 20L)) {
            if (permission.getUid().length()>0) user.addPermission(permission.getResource(), permission.getAction(), permission.getUid());
            else user.addPermission(permission.getResource(), permission.getAction());
            
            if (permission.getAction().equals("ManageRoles")) hasManageRoles = true;
        }
        
        // cohort for internal (non-external) users
        if (!user.isExternal()) {
            for (PersonPermission permission : DAOFactory.queryCohortPermissions(30L, 30L)) {
                if (permission.getUid().length()>0) user.addPermission(permission.getResource(), permission.getAction(), permission.getUid());
                else user.addPermission(permission.getResource(), permission.getAction());
                
                if (permission.getAction().equals("ManageRoles")) hasManageRoles = true;
            }
        }
        
        // Any System permission, or a counted ManageRoles, grants administrator.
        if (user.can("System") || hasManageRoles) user.setAdministrator(true);
        
        
        for (SecurityEventListener listener : securityEventListeners) {
            // Each listener gets firstSignin before signin; the flag is not cleared here, so it
            // stays true until something else stores it.
            if (person.isFirstSignin()) {
                listener.firstSignin(user, attributes);
            }
            listener.signin(user, attributes);
        }
        
        return user;
    }

    /**
     * Rebuilds the guest so it picks up changed cohort 10 permissions.
     */
    public static void resetGuestUser() { guestUser = loadGuestUser(); }
    
    public static User getUser(HttpServletRequest request) {
        // getSession(false) creates no session, so requests without one get the guest.
        HttpSession session = request.getSession(false);
        if (session!=null && session.getAttribute("user")!=null) {
            User user = (User) session.getAttribute("user");
            // The address is refreshed on every call on the session's stored user object.
            user.setIP(request.getRemoteAddr());
            return user;
        } else { return guestUser; }
    }

    public static User getGuestUser() { return guestUser; }
    
    private static User loadGuestUser() {
        // Built apart and only then shared, so that no request sees it half built.
        User guestUser = new User();
        guestUser.setName("Guest");
        guestUser.setAuthenticated(false);

        // On IOException the guest keeps no permissions but is still returned and shared.
        try {
            for (PersonPermission permission : DAOFactory.queryCohortPermissions(10L, 10L)) {
                if (permission.getUid().length()>0) guestUser.addPermission(permission.getResource(), permission.getAction(), permission.getUid());
                else guestUser.addPermission(permission.getResource(), permission.getAction());
            }
        } catch (IOException ex) { ex.printStackTrace(); }

        return guestUser;
    }
}
