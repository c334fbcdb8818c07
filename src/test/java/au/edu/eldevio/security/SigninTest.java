/*
 * Exercises sign in and sign out over HTTP against the shared running application. Each test posts
 * forms through Browser and reads the returned body, status and headers. Most tests use a fresh
 * Browser and their own stored person or directory username, because the application keeps state
 * per session and per account, such as failure counts and the first access page. Expected warnings
 * are read from the security bundle that the pages use.
 */
package au.edu.eldevio.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ResourceBundle;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SigninTest {
    private static final ResourceBundle messages = ResourceBundle.getBundle("security");

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
    }

    private static HttpResponse<String> signIn(Browser browser, String username, String password) throws Exception {
        // Signing in posts to the home page path, using the two field names the signin form
        // carries.
        return browser.post("/", "signin_username", username, "signin_password", password);
    }

    @Test
    void homePageShowsTheGuestMenu() throws Exception {
        String page = new Browser().page("/");
        assertTrue(page.contains("Welcome, Guest"));
        assertTrue(page.contains("<ul><li class=\"last-item\"><a href=\"/signin\">Sign in</a></li></ul>"));
    }

    @Test
    void signinPageCarriesTheRedirectAndLinksToItsHelp() throws Exception {
        Browser browser = new Browser();
        String page = browser.page("/signin?redirect=/people");
        assertTrue(page.contains("name=\"signin_username\""));
        assertTrue(page.contains("name=\"signin_password\""));
        assertTrue(page.contains("name=\"redirect\" value=\"/people\""));
        assertTrue(page.contains("href=\"/signin.help\""));
        assertTrue(browser.page("/signin.help").contains("reset your password"));
    }

    @Test
    void universityUsernameSignsInThroughTheDirectoryAndIsCreatedFromIt() throws Exception {
        Browser browser = new Browser();
        // A wrong password for a directory username gets the ordinary invalid credentials warning.
        assertTrue(signIn(browser, "akhan", "wrong").body().contains(messages.getString("warning.invalid_credentials")));
        // 301 is the redirect that follows a successful sign in. The person record is then found
        // by name together with the Chemistry department, which came from the directory.
        assertEquals(301, signIn(browser, "akhan", "secret2").statusCode());
        String people = TestApp.admin().page("/people?q=khan");
        assertTrue(people.contains("Aisha Khan"));
        assertTrue(people.contains("Chemistry"));
    }

    @Test
    void firstAccessPageComesOnceAfterTheFirstSignIn() throws Exception {
        Browser browser = new Browser();
        HttpResponse<String> first = signIn(browser, "mlee", "secret3");
        // The first successful sign in of this username redirects to the first access page.
        assertEquals("/first.access", first.headers().firstValue("Location").orElse(""));
        assertTrue(browser.page("/first.access").contains(Settings.firstSigninText));
        // A second sign in from another browser returns 200 and no redirect, so the first access
        // page comes only once.
        assertEquals(200, signIn(new Browser(), "mlee", "secret3").statusCode());
    }

    @Test
    void storedPasswordSignsInByEmailAddress() throws Exception {
        TestApp.person("Erin Email", "erin@example.org", "erinpass");
        assertTrue(signIn(new Browser(), "erin@example.org", "erinpass").body().contains("Welcome, Erin Email"));
    }

    @Test
    void signInLeavesTheSessionIdHeldBeforeItAGuest() throws Exception {
        TestApp.person("Fay Fixed", "fay@example.org", "faypass1");
        Browser browser = new Browser();
        // Keeps only the name=value pair before the first ';' of the cookie the failed attempt
        // set, so it can be sent back later as a Cookie header.
        String before = signIn(browser, "fay@example.org", "wrong").headers().firstValue("Set-Cookie").get().split(";")[0];
        assertTrue(signIn(browser, "fay@example.org", "faypass1").body().contains("Welcome, Fay Fixed"));
        HttpRequest sameId = HttpRequest.newBuilder(URI.create("http://localhost:" + TestApp.port + "/")).header("Cookie", before).build();
        // A separate client sends the old id and sees the guest page, so a successful sign in must
        // move the signed in session to a new id.
        assertTrue(HttpClient.newHttpClient().send(sameId, HttpResponse.BodyHandlers.ofString()).body().contains("Welcome, Guest"));
    }

    @Test
    void wrongPasswordWarnsAndTheFifthTryIsThrottled() throws Exception {
        TestApp.person("Tom Throttle", "tom@example.org", "tompass1");
        Browser browser = new Browser();
        // The first four wrong passwords each get the invalid credentials warning. The fifth try
        // is refused as throttled even with the right password.
        for (int i = 0; i < 4; i++) {
            assertTrue(signIn(browser, "tom@example.org", "wrong").body()
                    .contains(messages.getString("warning.invalid_credentials")));
        }
        assertTrue(signIn(browser, "tom@example.org", "tompass1").body()
                .contains(messages.getString("warning.account.throttled")));
    }

    @Test
    void onlyALocalRedirectIsFollowed() throws Exception {
        TestApp.person("Rita Redirect", "rita@example.org", "ritapass");
        HttpResponse<String> local = new Browser().post("/",
                "signin_username", "rita@example.org", "signin_password", "ritapass", "redirect", "/people");
        // A local path is sent back as the Location of the redirect.
        assertEquals("/people", local.headers().firstValue("Location").orElse(""));
        HttpResponse<String> away = new Browser().post("/",
                "signin_username", "rita@example.org", "signin_password", "ritapass", "redirect", "http://elsewhere.example/");
        // An absolute URL to another host is not followed: the response is a 200 page instead of a
        // redirect.
        assertEquals(200, away.statusCode());
    }

    @Test
    void signOutReturnsToTheGuestMenu() throws Exception {
        TestApp.person("Sam Signout", "sam@example.org", "sampass1");
        Browser browser = new Browser().signIn("sam@example.org", "sampass1");
        assertTrue(browser.page("/").contains("<a href=\"/signout\">Sign out</a>"));
        assertTrue(browser.page("/signout").contains("Welcome, Guest"));
        assertTrue(browser.page("/").contains("<a href=\"/signin\">Sign in</a>"));
    }

    @Test
    void unreachableDirectoryIsReportedOnTheSigninPage() throws Exception {
        String url = Settings.ldapUrl;
        // Nothing is expected to listen on port 1, so the directory cannot be reached.
        // Settings.ldapUrl is shared static state, so finally puts the old value back, or later
        // tests would use the dead address.
        Settings.ldapUrl = "ldap://localhost:1/ou=people,dc=university,dc=example";
        try {
            assertTrue(signIn(new Browser(), "jsmith", "secret1").body()
                    .contains(messages.getString("warning.authorization_failure")));
        } finally {
            Settings.ldapUrl = url;
        }
    }

    @Test
    void administrationPageLinksToWhatTheAdministratorManages() throws Exception {
        String page = TestApp.admin().page("/administration");
        for (String link : new String[] {"/people", "/groups", "/roles", "/events", "/simple.reports"}) {
            // The second argument names the missing link in the failure message.
            assertTrue(page.contains("href=\"" + link + "\""), link);
        }
    }

    @Test
    void userWithoutThePermissionGetsTheAuthorisationFailurePage() throws Exception {
        // Una holds no role, so every administration path must show the authorisation failure
        // heading.
        TestApp.person("Una User", "una@example.org", "unapass1");
        Browser browser = new Browser().signIn("una@example.org", "unapass1");
        for (String path : new String[] {"/administration", "/people", "/groups", "/roles", "/events", "/simple.reports"}) {
            assertTrue(browser.page(path).contains(messages.getString("authorisationfail.heading")), path);
        }
    }
}
