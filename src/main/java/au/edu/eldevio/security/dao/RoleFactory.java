package au.edu.eldevio.security.dao;

import java.io.IOException;
import java.util.List;

/**
 * The role table.
 */
public class RoleFactory extends BeanTable<Role> {

	RoleFactory() {
		super(Role.class, "role");
	}

	/**
	 * @return the row with this id, or null when there is none
	 */
	public Role get(long id) throws IOException {
		return byId(id);
	}

	public List<Role> getAll(long offset, long limit) throws IOException {
		return select("TRUE ORDER BY id", offset, limit);
	}

	public List<Role> getByName(String name, long offset, long limit) throws IOException {
		return select("name = ? ORDER BY id", offset, limit, name);
	}

	public Role insert(Role role) throws IOException {
		return add(role);
	}

	public void delete(long id) throws IOException {
		remove("id = ?", id);
	}
}
