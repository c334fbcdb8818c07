/*
 * Data access for the privilege table, where each row belongs to a role. Lookups by role, or by
 * action, resource and role together, return pages in id order. Rows are deleted one at a time by
 * id, or all together for a role.
 */
package au.edu.eldevio.security.dao;

import java.io.IOException;
import java.util.List;

/**
 * The privilege table.
 */
public class PrivilegeFactory extends BeanTable<Privilege> {

	PrivilegeFactory() {
		super(Privilege.class, "privilege");
	}

	/**
	 * @return the row with this id, or null when there is none
	 */
	public Privilege get(long id) throws IOException {
		return byId(id);
	}

	public List<Privilege> getByRoleId(long roleId, long offset, long limit) throws IOException {
		return select("roleId = ? ORDER BY id", offset, limit, roleId);
	}

	public List<Privilege> getByActionResourceRoleId(String action, String resource, long roleId, long offset, long limit) throws IOException {
		// Values fill the placeholders in argument order, so they must follow the clause's action,
		// resource, roleId sequence.
		return select("action = ? AND resource = ? AND roleId = ? ORDER BY id", offset, limit, action, resource, roleId);
	}

	public Privilege insert(Privilege privilege) throws IOException {
		return add(privilege);
	}

	public void delete(long id) throws IOException {
		remove("id = ?", id);
	}

	public void deleteByRoleId(long roleId) throws IOException {
		remove("roleId = ?", roleId);
	}
}
