/*
 * Checks the /events audit trail page as an administrator after a new person signs in. It covers
 * the unfiltered list and the lists filtered by person id, by resource and by address.
 */
package au.edu.eldevio.security;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.Person;

import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AuditTrailTest {
    private static Browser admin;

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
        admin = TestApp.admin();
    }

    @Test
    void auditTrailShowsEventsAllByResourceByPersonAndByAddress() throws Exception {
        Person person = TestApp.person("Lou Logged", "lou@example.org", "loupass1");
        new Browser().signIn("lou@example.org", "loupass1");
        // The address recorded with Lou's latest log entry, from the sign-in above, is used for
        // the address filter.
        String ip = DAOFactory.queryRecentLogEntryPerson(person.getId(), 0, 1).get(0).getIp();

        String all = admin.page("/events");
        assertTrue(all.contains(">Lou Logged</a>"));
        assertTrue(all.contains(">System</a>"));
        // Event times appear as day, short month, year and time to the second.
        assertTrue(Pattern.compile("<td class=\"nowrap\">\\d{1,2} \\w{3} \\d{4} \\d\\d:\\d\\d:\\d\\d</td>").matcher(all).find());

        String byPerson = admin.page("/events?id=" + person.getId());
        assertTrue(byPerson.contains("Sign success"));
        assertFalse(byPerson.contains("Application startup"));

        String byResource = admin.page("/events?resource=System");
        assertTrue(byResource.contains("Application startup"));
        assertFalse(byResource.contains(">Person</a>"));

        assertTrue(admin.page("/events?ip=" + ip).contains(">Lou Logged</a>"));
        // Requests do not come from this address, so Lou's events must not appear.
        assertFalse(admin.page("/events?ip=192.0.2.1").contains(">Lou Logged</a>"));
    }
}
