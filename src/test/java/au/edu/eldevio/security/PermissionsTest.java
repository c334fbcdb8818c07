/*
 * Checks, through the running test application, that the audit trail privilege reaches a person
 * only through a role held by one of their groups or by a fixed group. start creates a role
 * holding that privilege and a stored person once. The test then gives the role to one group at a
 * time and takes it back before the next step, so each grant is seen on its own. After each change
 * it signs in afresh and looks for the events page heading.
 */
package au.edu.eldevio.security;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import au.edu.eldevio.security.dao.DAOFactory;

import java.util.ResourceBundle;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A role given to a group a person is in, or to the fixed groups 10 (everyone, guests too), 20
 * (signed in) and 30 (people with a university username) becomes their permissions at sign in.
 */
class PermissionsTest {
    /**
     * The heading is read from the same bundle the page uses, so a change to its wording does not
     * break the check.
     */
    private static final String AUDIT = ResourceBundle.getBundle("security").getString("events.heading");
    private static Browser admin;
    private static String role;

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
        admin = TestApp.admin();
        admin.post("/role.add", "role_name", "Trail reader");
        // Kept as a string because it is only ever sent as a form value.
        role = String.valueOf(GroupsAndRolesTest.roleId("Trail reader"));
        admin.post("/privilege.add", "id", role, "resource", "System.AuditTrail");
        TestApp.person("Pat Plain", "pat@example.org", "patpass1");
    }

    private static boolean canReadTheTrail(Browser browser) throws Exception {
        // Access is judged by whether the heading appears on the page, not by the response status.
        return browser.page("/events").contains("<h2>" + AUDIT + "</h2>");
    }

    private static boolean patCan() throws Exception {
        // A new Browser signs in every time, because permissions are fixed at sign in and an older
        // session would keep the earlier ones.
        return canReadTheTrail(new Browser().signIn("pat@example.org", "patpass1"));
    }

    private static boolean universityMemberCan() throws Exception {
        return canReadTheTrail(new Browser().signIn("rpatel", "secret4"));
    }

    private static boolean guestCan() throws Exception {
        return canReadTheTrail(new Browser());
    }

    private static void give(long group) throws Exception {
        admin.post("/group.role.add", "id", String.valueOf(group), "role_id", role);
    }

    private static void takeBack(long group) throws Exception {
        // Precondition: the group holds exactly the allocation that give added, since the first
        // one listed is the one removed.
        long allocation = DAOFactory.queryGroupRole(group).get(0).getRoleAllocationId();
        admin.page("/group.role.delete?id=" + group + "&role_allocation=" + allocation);
    }

    @Test
    void rolesOfTheirGroupsAndOfTheFixedGroupsBecomePermissions() throws Exception {
        assertFalse(patCan());
        assertFalse(guestCan());

        admin.post("/group.add", "group_name", "Trail readers");
        long group = GroupsAndRolesTest.groupId("Trail readers");
        // Looks Pat up by email among people not deleted, using a page of one result.
        long pat = DAOFactory.getPersonFactory().getByEmailDeleted("pat@example.org", false, 0, 1).get(0).getId();
        admin.post("/person.group.update", "id", String.valueOf(pat), "group_" + group, "on");
        give(group);
        assertTrue(patCan());
        // Each grant is taken back before the next, so a later negative check is not passed thanks
        // to an earlier grant.
        takeBack(group);

        give(20);
        assertTrue(patCan());
        assertFalse(guestCan());
        takeBack(20);

        give(30);
        assertTrue(universityMemberCan());
        // Pat signs in by email with a stored password and has no university username, so group 30
        // does not cover Pat.
        assertFalse(patCan());
        takeBack(30);

        give(10);
        assertTrue(guestCan());
        takeBack(10);
        // Checks that removing the allocation also removes guest access.
        assertFalse(guestCan());
    }
}
