package au.edu.eldevio.security.dao;

/**
 * Has no numeric keys; for sorting, identity is the resource, action and uid triple.
 */
public class PersonPermission implements Comparable<PersonPermission> {

	private String resource = "";
	private String action = "";
	private String uid = "";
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
	 * @return the uid
	 */
	public String getUid() {
		return uid;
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
	 * @param uid the uid to set
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}
	/**
	 * Lexicographic by resource, then action, then uid; equal triples compare 0. None of the three
	 * may be null.
	 */
	@Override
	public int compareTo(PersonPermission o) {
		if(resource.compareTo(o.getResource())!=0) {
			return resource.compareTo(o.getResource());
		}
		if(action.compareTo(o.getAction())!=0) {
			return action.compareTo(o.getAction());
		}
		if(uid.compareTo(o.getUid())!=0) {
			return uid.compareTo(o.getUid());
		}
		return 0;
	}
}
