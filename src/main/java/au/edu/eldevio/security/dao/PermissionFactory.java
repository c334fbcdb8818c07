/*
 * Adds permission rows and deletes them by role allocation, by role, or by role together with a
 * resource and action.
 */
package au.edu.eldevio.security.dao;

import java.io.IOException;

/**
 * The permission table.
 */
public class PermissionFactory extends BeanTable<Permission> {

	PermissionFactory() {
		super(Permission.class, "permission");
	}

	public Permission insert(Permission permission) throws IOException {
		return add(permission);
	}

	public void deleteByRoleAllocationId(long roleAllocationId) throws IOException {
		remove("roleAllocationId = ?", roleAllocationId);
	}

	public void deleteByRoleId(long roleId) throws IOException {
		remove("roleId = ?", roleId);
	}

	public void deleteByRoleIdResourceAction(long roleId, String resource, String action) throws IOException {
		// All three values must match for a row to go, so the role's other permissions stay.
		remove("roleId = ? AND resource = ? AND action = ?", roleId, resource, action);
	}
}
