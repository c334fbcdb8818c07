package au.edu.eldevio.security.dao;

public class RoleResult implements Comparable<RoleResult> {
	private long roleAllocationId;
	private long roleId;
	private String roleName = "";
	private String resourceName = "";
	private String resourceUid = "";
	/**
	 * @return the roleAllocationId
	 */
	public long getRoleAllocationId() {
		return roleAllocationId;
	}
	/**
	 * @return the roleId
	 */
	public long getRoleId() {
		return roleId;
	}
	/**
	 * @return the roleName
	 */
	public String getRoleName() {
		return roleName;
	}
	/**
	 * @return the resourceName
	 */
	public String getResourceName() {
		return resourceName;
	}
	/**
	 * @return the resourceUid
	 */
	public String getResourceUid() {
		return resourceUid;
	}
	/**
	 * @param roleAllocationId the roleAllocationId to set
	 */
	public void setRoleAllocationId(long roleAllocationId) {
		this.roleAllocationId = roleAllocationId;
	}
	/**
	 * @param roleId the roleId to set
	 */
	public void setRoleId(long roleId) {
		this.roleId = roleId;
	}
	/**
	 * @param roleName the roleName to set
	 */
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	/**
	 * @param resourceName the resourceName to set
	 */
	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}
	/**
	 * @param resourceUid the resourceUid to set
	 */
	public void setResourceUid(String resourceUid) {
		this.resourceUid = resourceUid;
	}
	
	/**
	 * Orders by roleAllocationId, then roleId, roleName, resourceName and resourceUid. Because
	 * roleAllocationId leads, rows from one allocation stay adjacent; the names only order rows
	 * that share both ids.
	 */
	@Override
	public int compareTo(RoleResult o) {
		if(roleAllocationId!=o.getRoleAllocationId()) {
			if(roleAllocationId < o.getRoleAllocationId()) {
				return -1;
			} else {
				return 1;
			}
		}
		if(roleId!=o.getRoleId()) {
			if(roleId < o.getRoleId()) {
				return -1;
			} else {
				return 1;
			}
		}
		// String comparisons go by UTF-16 code unit, are case-sensitive and throw on null; the
		// empty-string defaults sort first.
		if(roleName.compareTo(o.getRoleName())!=0) {
			return roleName.compareTo(o.getRoleName());
		}
		if(resourceName.compareTo(o.getResourceName())!=0) {
			return resourceName.compareTo(o.getResourceName());
		}
		if(resourceUid.compareTo(o.getResourceUid())!=0) {
			return resourceUid.compareTo(o.getResourceUid());
		}
		return 0;
	}
}
