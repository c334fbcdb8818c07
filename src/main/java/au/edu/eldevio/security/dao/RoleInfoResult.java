package au.edu.eldevio.security.dao;

public class RoleInfoResult implements Comparable<RoleInfoResult> {
	
	private long roleId;
	private String roleName = "";
	private long sortOrder;
	private boolean requiresResource;
	private String resource = "";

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
	 * @return the sortOrder
	 */
	public long getSortOrder() {
		return sortOrder;
	}
	/**
	 * @return the requiresResource
	 */
	public boolean isRequiresResource() {
		return requiresResource;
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
	 * @param sortOrder the sortOrder to set
	 */
	public void setSortOrder(long sortOrder) {
		this.sortOrder = sortOrder;
	}
	/**
	 * @param requiresResource the requiresResource to set
	 */
	public void setRequiresResource(boolean requiresResource) {
		this.requiresResource = requiresResource;
	}
	
	/**
	 * @return the resource
	 */
	public String getResource() {
		return resource;
	}
	/**
	 * @param resource the resource to set
	 */
	public void setResource(String resource) {
		this.resource = resource;
	}
	
	/**
	 * roleId comes first, so sortOrder only decides between entries with the same roleId and
	 * roleName; it does not by itself set the list order here.
	 */
	@Override
	public int compareTo(RoleInfoResult o) {
		if(roleId!=o.getRoleId()) {
			if(roleId < o.getRoleId()) {
				return -1;
			} else {
				return 1;
			}
		}
		if(roleName.compareTo(o.getRoleName())!=0) {
			return roleName.compareTo(o.getRoleName());
		}
		if(sortOrder!=o.getSortOrder()){
			if(sortOrder < o.getSortOrder()) {
				return -1;
			} else {
				return 1;
			}
		}
		// requiresResource true sorts before false.
		if(requiresResource!=o.requiresResource) {
			if(requiresResource) {
				return -1;
			} else {
				return 1;
			}
		}
		// resource is compared last and, like roleName, must not be null.
		if(resource.compareTo(o.getResource())!=0) {
			return resource.compareTo(o.getResource());
		}
		return 0;
	}
}
