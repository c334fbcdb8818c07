/*
 * Tests person administration through the web pages: searching, adding people with emailed
 * activation, refusing bad or taken email addresses, updates, deletion, and password reset by
 * mail. Some tests first change rows directly through DAOFactory, for example by setting the first
 * sign-in flag or storing an old unsalted hash, and then check how the application treats them.
 * The last test points the mail settings at a closed port and restores them afterwards.
 */
package au.edu.eldevio.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.Person;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.ResourceBundle;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PeopleTest {
    private static final ResourceBundle messages = ResourceBundle.getBundle("security");
    private static Browser admin;

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
        admin = TestApp.admin();
    }

    /**
     * Posts the add-person form as the administrator, with fixed position and department, and
     * returns the resulting page.
     */
    private static String add(String name, String username, String email) throws Exception {
        return admin.post("/person.add", "person_name", name, "person_position", "Consultant",
                "person_department", "Acme", "person_username", username, "person_email", email).body();
    }

    @Test
    void searchFindsPeopleByPartOfTheirNameAndTheirPageShowsThem() throws Exception {
        TestApp.person("Vera Viewable", "vera@example.org", "verapass");
        // Search ignores case, and the link to a person encodes the space in their name as +.
        assertTrue(admin.page("/people?q=VIEWABLE").contains("href=\"people/Vera+Viewable\""));
        assertTrue(admin.page("/people/Vera+Viewable").contains("value=\"vera@example.org\""));
    }

    @Test
    void personAddedWithoutUsernameIsMailedALinkThatSetsTheirPassword() throws Exception {
        // With no username given, the page reports a mail sent to the new address.
        assertTrue(add("Ann Outsider", "", "ann@acme.example").contains("An email has been sent to ann@acme.example"));
        // The activation key from the mail sent to this address, used in the /a/ link.
        String key = TestApp.emailedKey("ann@acme.example");
        Browser ann = new Browser();
        assertTrue(ann.page("/a/" + key).contains("action=\"/person.activate\""));
        ann.post("/person.activate", "activation_key", key, "new_password", "annpass1", "new_password_confirmation", "annpass1");
        assertTrue(new Browser().signIn("ann@acme.example", "annpass1").page("/").contains("Welcome, Ann Outsider"));
    }

    @Test
    void addingRefusesAnInvalidOrTakenEmailAddress() throws Exception {
        // The field person_email has email as its display name in the validation message.
        assertTrue(add("Ivan Invalid", "", "not-an-email").contains("<li>The email is not a valid email address.</li>"));
        TestApp.person("Dora Double", "dora@example.org", "dorapass");
        assertTrue(add("Dora Again", "", "dora@example.org").contains("A person already exists with this email address."));
    }

    @Test
    void activationRefusesAShortOrUnconfirmedPasswordAndAnUnknownKey() throws Exception {
        // A bad key, a three-letter password and a mismatched confirmation are all reported on one
        // page.
        String page = new Browser().post("/person.activate",
                "activation_key", "nokey", "new_password", "abc", "new_password_confirmation", "abd").body();
        assertTrue(page.contains(messages.getString("password.key.error")));
        assertTrue(page.contains(messages.getString("password.length.error")));
        assertTrue(page.contains(messages.getString("password.confirmation.error")));
        assertTrue(new Browser().page("/a/nokey").contains("Invalid activation key"));
    }

    @Test
    void updatingDetailsKeepsThePasswordAndTheFirstSigninState() throws Exception {
        Person person = TestApp.person("Uma Update", "uma@example.org", "umapass1");
        person.setFirstSignin(true);
        // Set straight in the database, so the update below must keep it.
        DAOFactory.getPersonFactory().update(person);
        admin.post("/person.update", "id", String.valueOf(person.getId()), "person_name", "Uma Update",
                "person_position", "Lead", "person_department", "New Unit", "person_username", "",
                "person_email", "uma@example.org");
        assertEquals("New Unit", DAOFactory.getPersonFactory().get(person.getId()).getDepartment());
        String refused = admin.post("/person.update", "id", String.valueOf(person.getId()), "person_name", "Uma Update",
                "person_position", "Lead", "person_department", "New Unit", "person_username", "",
                "person_email", "notanemail").body();
        // The refused update is shown inside the full page layout, with menu bar and footer.
        assertTrue(refused.contains("<li>The email is not a valid email address.</li>") && refused.contains("<div id=\"menubar\">")
                && refused.contains("<div id=\"footer\">"));
        // The department change is recorded in the audit trail under the Person resource.
        assertTrue(admin.page("/events?resource=Person").contains("Set person 'Uma Update' department = 'New Unit'"));
        // Signing in sends Uma to /first.access, so the first sign-in flag survived the update.
        assertEquals("/first.access", new Browser().post("/", "signin_username", "uma@example.org",
                "signin_password", "umapass1").headers().firstValue("Location").orElse(""));
    }

    /** A password as it was stored before passwords were salted. */
    private static String unsalted(String password) throws Exception {
        // Base64 of the SHA digest of the UTF-8 bytes, with no salt.
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA").digest(password.getBytes("UTF-8")));
    }

    @Test
    void personDeleteLimitedToOnePersonDeletesThatPersonAlone() throws Exception {
        admin.post("/role.add", "role_name", "Person remover");
        String role = String.valueOf(GroupsAndRolesTest.roleId("Person remover"));
        // The delete privilege needs a resource, given below as the removed person's id.
        admin.post("/privilege.add", "id", role, "resource", "Person.Delete", "resource_restricted", "ok");
        Person remover = TestApp.person("Rex Remover", "rex@example.org", "rexpass1");
        Person removed = TestApp.person("Rae Removed", "rae@example.org", "raepass1");
        admin.post("/person.role.add", "id", String.valueOf(remover.getId()), "role_id", role,
                "resource_uid", String.valueOf(removed.getId()));
        Browser rex = new Browser().signIn("rex@example.org", "rexpass1");
        // Rex's role is limited to Rae, so his attempt to delete himself is refused.
        assertTrue(rex.page("/person.delete?id=" + remover.getId()).contains(messages.getString("authorisationfail.heading")));
        rex.page("/person.delete?id=" + removed.getId());
        // Deleting sets the deleted flag; the row itself stays readable by id.
        assertTrue(DAOFactory.getPersonFactory().get(removed.getId()).isDeleted());
        assertFalse(DAOFactory.getPersonFactory().get(remover.getId()).isDeleted());
    }

    @Test
    void deletedPersonIsNotFoundAndCannotSignIn() throws Exception {
        Person person = TestApp.person("Dan Deleted", "dan@example.org", "danpass1");
        assertTrue(admin.page("/person.delete?id=" + person.getId()).contains("Dan Deleted has been removed."));
        // The query matches Dan's name, so his absence shows that deleted people are left out of
        // search.
        assertFalse(admin.page("/people?q=deleted").contains("Dan Deleted"));
        // A deleted person's sign-in fails like wrong credentials.
        assertTrue(new Browser().post("/", "signin_username", "dan@example.org", "signin_password", "danpass1").body()
                .contains(messages.getString("warning.invalid_credentials")));
    }

    @Test
    void passwordResetMailsALinkWhoseFormSetsANewPassword() throws Exception {
        Person rhea = TestApp.person("Rhea Reset", "rhea@example.org", "oldpass1");
        // Stores the old unsalted hash, which sign-in must still accept.
        rhea.setPassword(unsalted("oldpass1"));
        DAOFactory.getPersonFactory().update(rhea);
        // The legacy hash still signs in with the old password.
        assertTrue(new Browser().signIn("rhea@example.org", "oldpass1").page("/").contains("Welcome, Rhea Reset"));
        assertTrue(new Browser().post("/reset.password.request", "email_address", "rhea@example.org").body()
                .contains("An email has been sent to rhea@example.org"));
        String key = TestApp.emailedKey("rhea@example.org");
        assertTrue(new Browser().page("/a/" + key).contains("action=\"/password.change\""));
        new Browser().post("/password.change", "activation_key", key, "new_password", "newpass1", "new_password_confirmation", "newpass1");
        assertTrue(new Browser().signIn("rhea@example.org", "newpass1").page("/").contains("Welcome, Rhea Reset"));
        // The new password is not stored in the unsalted form.
        assertNotEquals(unsalted("newpass1"), DAOFactory.getPersonFactory().get(rhea.getId()).getPassword());
    }

    @Test
    void passwordResetIsRefusedForUnknownAndUniversityAddresses() throws Exception {
        assertTrue(new Browser().post("/reset.password.request", "email_address", "nobody@example.org").body()
                .contains("The password could not be reset for this email address."));
        // Addresses at the university domain get a message instead of a reset mail.
        assertTrue(new Browser().post("/reset.password.request", "email_address", "jsmith@university.example").body()
                .contains("University members must reset their password"));
    }

    @Test
    void mailServerDownShowsTheErrorInsteadOfSuccess() throws Exception {
        TestApp.person("Mo Mailless", "mo@example.org", "mopass12");
        int port = Settings.smtpPort;
        // Port 1 makes mail sending fail; the finally block restores the port for the other tests.
        Settings.smtpPort = 1;
        try {
            // The failure text replaces the success message for the new-account mail.
            assertTrue(add("Nia Nomail", "", "nia@example.org").contains("Error occured while sending new account notification email"));
            // A reset for an existing person reports that the authorisation mail could not be
            // sent.
            assertTrue(new Browser().post("/reset.password.request", "email_address", "mo@example.org").body()
                    .contains("The password reset authorisation could not be sent."));
        } finally {
            Settings.smtpPort = port;
        }
    }
}
