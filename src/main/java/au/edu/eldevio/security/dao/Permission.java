package au.edu.eldevio.security.dao;

public class Permission implements Comparable<Permission> {

	private long id = 0;
	private long roleAllocationId;
	private long roleId;
	private String resource = "";
	private String action = "";
	/**
	 * resourceUid defaults to the empty string, which sorts before any non-empty uid in compareTo.
	 */
	private String resourceUid = "";
	
	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}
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
	 * @return the resource
	 */
	public String getResource() {
		return resource;
	}
	/**
	 * @return the action
	 */
	public String getAction() {
		return action;
	}
	/**
	 * @return the resourceUid
	 */
	public String getResourceUid() {
		return resourceUid;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;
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
	 * @param resource the resource to set
	 */
	public void setResource(String resource) {
		this.resource = resource;
	}
	/**
	 * @param action the action to set
	 */
	public void setAction(String action) {
		this.action = action;
	}
	/**
	 * @param resourceUid the resourceUid to set
	 */
	public void setResourceUid(String resourceUid) {
		this.resourceUid = resourceUid;
	}
	/**
	 * Orders by roleAllocationId, then roleId, then resource, action and resourceUid. The strings
	 * use plain String.compareTo, which is case-sensitive, so "Z" sorts before "a", and throws on
	 * null. id is not compared.
	 */
	@Override
	public int compareTo(Permission o) {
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
		if(resource.compareTo(o.getResource())!=0) {
			return resource.compareTo(o.getResource());
		}
		if(action.compareTo(o.getAction())!=0) {
			return action.compareTo(o.getAction());
		}
		if(resourceUid.compareTo(o.getResourceUid())!=0) {
			return resourceUid.compareTo(o.getResourceUid());
		}
		return 0;
	}
}
