/*
 * Exercises group and role administration through the web pages as the administrator, then checks
 * results in the database through DAOFactory. It covers the seeded fixed groups and roles, adding
 * and deleting groups, memberships, group roles, and roles with their privileges. It also covers a
 * role limited to one person resource, whose holder can reach only that person. Each test uses
 * names of its own.
 */
package au.edu.eldevio.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.Person;

import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GroupsAndRolesTest {
    /**
     * Texts from the security message bundle, so error checks follow the application's own
     * wording.
     */
    private static final ResourceBundle messages = ResourceBundle.getBundle("security");
    private static Browser admin;

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
        admin = TestApp.admin();
    }

    /**
     * Returns the first group with this name; throws when none exists, as get(0) runs on an empty
     * list.
     */
    static long groupId(String name) throws Exception {
        return DAOFactory.getCohortFactory().getByName(name, 0, 1).get(0).getId();
    }

    static long roleId(String name) throws Exception {
        return DAOFactory.getRoleFactory().getByName(name, 0, 1).get(0).getId();
    }

    @Test
    void startSeedsTheFixedGroupsAndTheRoles() throws Exception {
        // The three fixed groups sit at ids 10, 20 and 30.
        assertEquals("All users", DAOFactory.getCohortFactory().get(10).getName());
        assertEquals("Authenticated users", DAOFactory.getCohortFactory().get(20).getName());
        assertEquals("University staff and students", DAOFactory.getCohortFactory().get(30).getName());
        // Privilege counts of the seeded roles; a change to the seed data must update these.
        assertEquals(3, DAOFactory.getPrivilegeFactory().getByRoleId(roleId("System administrator"), 0, 10).size());
        assertEquals(5, DAOFactory.getPrivilegeFactory().getByRoleId(roleId("Person administrator"), 0, 10).size());
        assertEquals(4, DAOFactory.getPrivilegeFactory().getByRoleId(roleId("Report builder"), 0, 10).size());
        assertEquals(1, DAOFactory.getPrivilegeFactory().getByRoleId(roleId("Report view"), 0, 10).size());
    }

    @Test
    void groupsAreListedAddedAndDeletedButNotTheSystemGroups() throws Exception {
        assertTrue(admin.post("/group.add", "group_name", "Geologists").body().contains("Geologists"));
        // Added groups get ids of 100 or more, clear of the fixed ones.
        assertTrue(groupId("Geologists") >= 100);
        assertTrue(admin.post("/group.add", "group_name", "Geologists").body().contains(messages.getString("cohort.name.duplicate.error")));
        // A three-letter name is refused as too short.
        assertTrue(admin.post("/group.add", "group_name", "Geo").body().contains(messages.getString("cohort.name.length.error")));
        String list = admin.page("/groups");
        assertTrue(list.contains("<i>All users</i>") && list.contains("<i>Authenticated users</i>"));
        // Fixed groups may not be deleted, as id 20 shows.
        assertTrue(admin.page("/group.delete?id=20").contains("The <i>Authenticated users</i> group may not be deleted."));
        assertFalse(admin.page("/group.delete?id=" + groupId("Geologists")).contains("Geologists"));
    }

    @Test
    void personGroupsAndGroupMembersAreManaged() throws Exception {
        admin.post("/group.add", "group_name", "Astronomers");
        long group = groupId("Astronomers");
        Person person = TestApp.person("Gil Grouped", "gil@example.org", "gilpass1");
        // A group_<id> field set to on makes the person a member; a post with only the id, as at
        // the end, leaves no memberships.
        String page = admin.post("/person.group.update", "id", String.valueOf(person.getId()), "group_" + group, "on").body();
        assertTrue(page.contains("Gil Grouped is a member of the following groups:"));
        String members = admin.page("/groupmembers?id=" + group);
        assertTrue(members.contains("<td>Gil Grouped</td>"));
        String delete = "/groupmember.delete?id=" + group + "&person_id=" + person.getId();
        // A GET only asks for confirmation, so the member is still listed.
        assertTrue(admin.page(delete).contains("<td>Gil Grouped</td>"));
        // The form token is read from the members page and must accompany the POST that really
        // deletes.
        Matcher token = Pattern.compile("name=\"token\" value=\"(\\w+)\"").matcher(members);
        assertTrue(token.find());
        assertFalse(admin.post(delete, "token", token.group(1)).body().contains("Gil Grouped"));
        admin.post("/person.group.update", "id", String.valueOf(person.getId()), "group_" + group, "on");
        assertTrue(admin.post("/person.group.update", "id", String.valueOf(person.getId())).body()
                .contains("Gil Grouped is not a member of any groups."));
    }

    @Test
    void groupRolesAreAddedAndRemoved() throws Exception {
        admin.post("/group.add", "group_name", "Librarians");
        long group = groupId("Librarians");
        String page = admin.post("/group.role.add", "id", String.valueOf(group), "role_id", String.valueOf(roleId("Report view"))).body();
        assertTrue(page.contains("The <i>Librarians</i> group has the following roles:"));
        // The role allocation id that joins the group to the role, needed by the delete link.
        long allocation = DAOFactory.queryGroupRole(group).get(0).getRoleAllocationId();
        assertTrue(admin.page("/group.role.delete?id=" + group + "&role_allocation=" + allocation)
                .contains("The <i>Librarians</i> group does not have any roles."));
    }

    @Test
    void rolesAndTheirPrivilegesAreManaged() throws Exception {
        assertTrue(admin.page("/role.add.form").contains("name=\"role_name\""));
        // The two spaces between the name and the link are part of the expected markup.
        assertTrue(admin.post("/role.add", "role_name", "Trail keeper").body().contains("<li>Trail keeper  <a href"));
        long role = roleId("Trail keeper");
        assertTrue(admin.page("/privileges?id=" + role).contains("<option value=\"System.AuditTrail\">"));
        // Systems.AuditTrail is not an offered privilege, so it is refused.
        assertTrue(admin.post("/privilege.add", "id", String.valueOf(role), "resource", "Systems.AuditTrail").body()
                .contains("No such privilege"));
        assertTrue(admin.post("/privilege.add", "id", String.valueOf(role), "resource", "System.AuditTrail").body()
                .contains("<td>AuditTrail</td>"));
        // Once the role holds a privilege, its entry on /roles no longer has this markup.
        assertFalse(admin.page("/roles").contains("<li>Trail keeper  <a href"));
        long privilege = DAOFactory.getPrivilegeFactory().getByRoleId(role, 0, 1).get(0).getId();
        assertFalse(admin.page("/privilege.delete?id=" + role + "&privilege_id=" + privilege).contains("<td>AuditTrail</td>"));
        assertFalse(admin.page("/role.delete?id=" + role).contains("Trail keeper"));
        String gone = admin.page("/privileges?id=" + role);
        // A removed role gives the exception message but no stack trace naming the action class.
        assertTrue(gone.contains("java.io.IOException: Role does not exist") && !gone.contains("PrivilegesAction.java"));
        assertTrue(admin.post("/role.add", "role_name", "Report view").body().contains(messages.getString("role.name.duplicate.error")));
    }

    @Test
    void roleNeedingAResourceAsksForItAndIsLimitedToIt() throws Exception {
        admin.post("/role.add", "role_name", "Person viewer");
        String role = String.valueOf(roleId("Person viewer"));
        // resource_restricted marks each privilege as needing a resource, which is chosen when the
        // role is given.
        admin.post("/privilege.add", "id", role, "resource", "Person.View", "resource_restricted", "ok");
        admin.post("/privilege.add", "id", role, "resource", "Person.Update", "resource_restricted", "ok");
        Person person = TestApp.person("Oli Owner", "oli@example.org", "olipass1");
        Person viewed = TestApp.person("Tia Target", "tia@example.org", "tiapass1");
        String id = String.valueOf(person.getId());
        String picker = admin.post("/person.role.add", "id", id, "role_id", role).body();
        // Without resource_uid, the first post only shows a picker of people.
        assertTrue(picker.contains("requires a Person to be selected"));
        Matcher option = Pattern.compile("<option value=\"(\\d+)\">Tia Target").matcher(picker);
        assertTrue(option.find());
        assertTrue(admin.post("/person.role.add", "id", id, "role_id", role, "resource_uid", option.group(1)).body()
                .contains("<b>Tia Target</b>\n<ul>\n<li>Person viewer"));

        Browser user = new Browser().signIn("oli@example.org", "olipass1");
        // The holder may view the chosen person but not their own page.
        assertTrue(user.page("/people/" + viewed.getId()).contains("<h2>Tia Target</h2>"));
        assertTrue(user.page("/people/" + id).contains(messages.getString("authorisationfail.heading")));
        // The second privilege by id is Person.Update, added after Person.View.
        long update = DAOFactory.getPrivilegeFactory().getByRoleId(roleId("Person viewer"), 0, 2).get(1).getId();
        admin.page("/privilege.delete?id=" + role + "&privilege_id=" + update);
        // Viewing still works with only Person.View left, after signing in afresh.
        assertTrue(new Browser().signIn("oli@example.org", "olipass1").page("/people/" + viewed.getId()).contains("<h2>Tia Target</h2>"));

        // The allocation of the role to Oli, used to take the role away.
        long allocation = DAOFactory.queryPersonRole(person.getId()).get(0).getRoleAllocationId();
        assertTrue(admin.page("/person.role.delete?id=" + id + "&role_allocation=" + allocation)
                .contains("Oli Owner does not have any roles."));
    }
}
