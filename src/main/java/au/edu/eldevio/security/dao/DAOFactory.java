package au.edu.eldevio.security.dao;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Hands out the factory of each table and runs the queries that join several tables. The
 * database is the application's DataSource; its tables are created on first use from schema.sql.
 */
public class DAOFactory {

	/**
	 * The application's database, looked up at java:comp/env/jdbc/secdb on first use.
	 */
	public static DataSource dataSource;

	private static final PersonFactory personFactory = new PersonFactory();
	private static final CohortFactory cohortFactory = new CohortFactory();
	private static final RoleFactory roleFactory = new RoleFactory();
	private static final PrivilegeFactory privilegeFactory = new PrivilegeFactory();
	private static final PermissionFactory permissionFactory = new PermissionFactory();
	private static final RoleAllocationFactory roleAllocationFactory = new RoleAllocationFactory();
	private static final PersonCohortFactory personCohortFactory = new PersonCohortFactory();
	private static final LogEntryFactory logEntryFactory = new LogEntryFactory();
	private static final ThrottleFactory throttleFactory = new ThrottleFactory();
	private static final ActivationKeyFactory activationKeyFactory = new ActivationKeyFactory();
	private static final PasswordResetFactory passwordResetFactory = new PasswordResetFactory();
	private static final SimpleReportFactory simpleReportFactory = new SimpleReportFactory();

	/**
	 * @return a new connection to the database, whose tables are created the first time
	 */
	static Connection connect() throws IOException {
		try {
			return database().getConnection();
		} catch (SQLException e) {
			throw new IOException("Could not connect to the database. " + e.getMessage(), e);
		}
	}

	private static synchronized DataSource database() throws IOException {
		if (dataSource == null) {
			try (InputStream in = DAOFactory.class.getResourceAsStream("schema.sql")) {
				DataSource found = (DataSource) new InitialContext().lookup("java:comp/env/jdbc/secdb");
				try (Connection c = found.getConnection(); Statement statement = c.createStatement()) {
					for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
						statement.execute(sql);
					}
				}
				dataSource = found;
			} catch (NamingException | SQLException e) {
				throw new IOException("Could not open the database. " + e.getMessage(), e);
			}
		}
		return dataSource;
	}

	public static PersonFactory getPersonFactory() throws IOException {
		return personFactory;
	}

	public static CohortFactory getCohortFactory() throws IOException {
		return cohortFactory;
	}

	public static RoleFactory getRoleFactory() throws IOException {
		return roleFactory;
	}

	public static PrivilegeFactory getPrivilegeFactory() throws IOException {
		return privilegeFactory;
	}

	public static PermissionFactory getPermissionFactory() throws IOException {
		return permissionFactory;
	}

	public static RoleAllocationFactory getRoleAllocationFactory() throws IOException {
		return roleAllocationFactory;
	}

	public static PersonCohortFactory getPersonCohortFactory() throws IOException {
		return personCohortFactory;
	}

	public static LogEntryFactory getLogEntryFactory() throws IOException {
		return logEntryFactory;
	}

	public static ThrottleFactory getThrottleFactory() throws IOException {
		return throttleFactory;
	}

	public static ActivationKeyFactory getActivationKeyFactory() throws IOException {
		return activationKeyFactory;
	}

	public static PasswordResetFactory getPasswordResetFactory() throws IOException {
		return passwordResetFactory;
	}

	public static SimpleReportFactory getSimpleReportFactory() throws IOException {
		return simpleReportFactory;
	}

	/**
	 * The permissions of the role allocations that the condition picks: the privileges that need
	 * no resource (uid "") and the permissions on single resources. The condition stands in both
	 * halves of the query, so its value is given twice.
	 */
	private static List<PersonPermission> permissions(String allocations, long first, long second) throws IOException {
		return BeanTable.query(PersonPermission.class,
				"SELECT p.resource, p.action, '' AS uid FROM role_allocation ra"
				+ " JOIN privilege p ON p.roleId = ra.roleId WHERE p.requiresResource = FALSE AND " + allocations
				+ " UNION SELECT m.resource, m.action, m.resourceUid AS uid FROM role_allocation ra"
				+ " JOIN permission m ON m.roleAllocationId = ra.id WHERE " + allocations,
				first, second);
	}

	/**
	 * @return the permissions of the roles given to this person
	 */
	public static List<PersonPermission> queryPersonPermissions(long personId, long personId2) throws IOException {
		return permissions("ra.personId = ?", personId, personId2);
	}

	/**
	 * @return the permissions of the roles given to the groups this person belongs to
	 */
	public static List<PersonPermission> queryPersonCohortPermissions(long personId, long personId2) throws IOException {
		return permissions("ra.cohortId IN (SELECT cohortId FROM person_cohort WHERE personId = ?)", personId, personId2);
	}

	/**
	 * @return the permissions of the roles given to this group
	 */
	public static List<PersonPermission> queryCohortPermissions(long cohortId, long cohortId2) throws IOException {
		return permissions("ra.cohortId = ?", cohortId, cohortId2);
	}

	/**
	 * One row per role allocation that the condition picks, with the resource of its permissions
	 * (null for roles that need none), system roles first.
	 */
	private static List<RoleResult> roles(String allocations, long id) throws IOException {
		return BeanTable.query(RoleResult.class,
				"SELECT DISTINCT ra.id AS roleAllocationId, ra.roleId, r.name AS roleName,"
				+ " m.resource AS resourceName, m.resourceUid FROM role_allocation ra"
				+ " JOIN role r ON r.id = ra.roleId LEFT JOIN permission m ON m.roleAllocationId = ra.id"
				+ " WHERE " + allocations + " ORDER BY resourceName, resourceUid, roleName",
				id);
	}

	public static List<RoleResult> queryPersonRole(long personId) throws IOException {
		return roles("ra.personId = ?", personId);
	}

	public static List<RoleResult> queryGroupRole(long cohortId) throws IOException {
		return roles("ra.cohortId = ?", cohortId);
	}

	/**
	 * @return each role with the resource of its privileges (null when it has none) and whether
	 *         one of them requires a resource
	 */
	public static List<RoleInfoResult> queryRoleInfo() throws IOException {
		return BeanTable.query(RoleInfoResult.class,
				"SELECT r.id AS roleId, r.name AS roleName, MIN(p.resource) AS resource,"
				+ " COALESCE(BOOL_OR(p.requiresResource), FALSE) AS requiresResource"
				+ " FROM role r LEFT JOIN privilege p ON p.roleId = r.id GROUP BY r.id, r.name ORDER BY r.name");
	}

	public static List<GroupMember> queryGroupMembership(long cohortId) throws IOException {
		return BeanTable.query(GroupMember.class,
				"SELECT pc.cohortId AS groupId, p.id AS personId, p.name AS personName, p.department"
				+ " FROM person_cohort pc JOIN person p ON p.id = pc.personId WHERE pc.cohortId = ? ORDER BY p.name",
				cohortId);
	}

	public static List<Cohort> queryPersonGroups(long personId) throws IOException {
		return BeanTable.query(Cohort.class,
				"SELECT c.id, c.name FROM cohort c JOIN person_cohort pc ON pc.cohortId = c.id"
				+ " WHERE pc.personId = ? ORDER BY c.name",
				personId);
	}

	/**
	 * @return the people not deleted whose name, position, department or email is like the
	 *         patterns, in that order, whatever the letter case
	 */
	public static List<PersonSearchResult> queryPersonTextSearch(String name, String position, String department,
			String email) throws IOException {
		return BeanTable.query(PersonSearchResult.class,
				"SELECT id, name, position, department FROM person WHERE deleted = FALSE AND (LOWER(name) LIKE LOWER(?)"
				+ " OR LOWER(position) LIKE LOWER(?) OR LOWER(department) LIKE LOWER(?) OR LOWER(email) LIKE LOWER(?))"
				+ " ORDER BY name",
				name, position, department, email);
	}

	/**
	 * The audit trail entries that the condition picks, newest first, with the person's name (null
	 * for entries of no person).
	 */
	private static List<LogEntryInfo> logEntries(String condition, long offset, long limit, Object... values)
			throws IOException {
		return BeanTable.query(LogEntryInfo.class,
				"SELECT l.*, p.name AS personName FROM log_entry l LEFT JOIN person p ON p.id = l.personId WHERE "
				+ condition + " ORDER BY l.eventTime DESC, l.id DESC LIMIT ? OFFSET ?",
				BeanTable.append(values, limit, offset));
	}

	public static List<LogEntryInfo> queryRecentLogEntryAll(long offset, long limit) throws IOException {
		return logEntries("TRUE", offset, limit);
	}

	public static List<LogEntryInfo> queryRecentLogEntry(String resource, long offset, long limit) throws IOException {
		return logEntries("l.resource = ?", offset, limit, resource);
	}

	public static List<LogEntryInfo> queryRecentLogEntryPerson(long personId, long offset, long limit)
			throws IOException {
		return logEntries("l.personId = ?", offset, limit, personId);
	}

	public static List<LogEntryInfo> queryRecentLogEntryIP(String ip, long offset, long limit) throws IOException {
		return logEntries("l.ip = ?", offset, limit, ip);
	}
}
