package au.edu.eldevio.security.dao;

public class Privilege implements Comparable<Privilege> {

	private long id = 0;
	private long roleId;
	private String resource = "";
	private String action = "";
	private boolean requiresResource;
	
	/**
	 * @return the id
	 */
	public long getId() {
		return id;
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
	 * @return the requiresResource
	 */
	public boolean isRequiresResource() {
		return requiresResource;
	}
	
	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;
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
	public void setRequiresResource(boolean requiresResource) {
		this.requiresResource = requiresResource;
	}
	/**
	 * Orders by roleId, resource, action, then requiresResource; id is ignored. o.requiresResource
	 * is read directly, which the private field allows within the same class. Strings must be
	 * non-null.
	 */
	@Override
	public int compareTo(Privilege o) {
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
		// Privileges that require a resource sort before those that don't: true on this side gives
		// -1.
		if(requiresResource!=o.requiresResource) {
			if(requiresResource) {
				return -1;
			} else {
				return 1;
			}
		}
		return 0;
	}
}
