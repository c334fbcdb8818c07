package au.edu.eldevio.security.dao;

import java.io.IOException;

/**
 * The role_allocation table.
 */
public class RoleAllocationFactory extends BeanTable<RoleAllocation> {

	RoleAllocationFactory() {
		super(RoleAllocation.class, "role_allocation");
	}

	/**
	 * @return the row with this id, or null when there is none
	 */
	public RoleAllocation get(long id) throws IOException {
		return byId(id);
	}

	public RoleAllocation insert(RoleAllocation roleAllocation) throws IOException {
		return add(roleAllocation);
	}

	public void delete(long id) throws IOException {
		remove("id = ?", id);
	}

	public void deleteByCohortId(long cohortId) throws IOException {
		remove("cohortId = ?", cohortId);
	}
}
