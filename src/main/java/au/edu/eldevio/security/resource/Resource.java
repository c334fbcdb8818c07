package au.edu.eldevio.security.resource;

/**
 * Something that a role can be limited to, such as a person or a report.
 */
public abstract class Resource {
	private String uid = "";
	private String name = "";

	/**
	 * @return the type of resource, e.g. "Person"
	 */
	public abstract String getType();

	/**
	 * @return the unique id of the resource
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * @param uid the unique id of the resource to set
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * @return the name of the resource
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name of the resource to set
	 */
	public void setName(String name) {
		this.name = name;
	}
}
