package au.edu.eldevio.security.dao;

public class PasswordReset implements Comparable<PasswordReset> {

	private long id = 0;
	private String uid = "";
	private long personId;
	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}
	/**
	 * @return the uid
	 */
	public String getUid() {
		return uid;
	}
	/**
	 * @return the personId
	 */
	public long getPersonId() {
		return personId;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}
	/**
	 * @param uid the uid to set
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}
	/**
	 * @param personId the personId to set
	 */
	public void setPersonId(long personId) {
		this.personId = personId;
	}
	/**
	 * Same ordering as ActivationKey: uid, then personId. id is ignored, so entries differing only
	 * by id compare equal. A null uid throws here.
	 */
	@Override
	public int compareTo(PasswordReset o) {
		if(uid.compareTo(o.getUid())!=0) {
			return uid.compareTo(o.getUid());
		}
		if(personId!=o.getPersonId()) {
			if(personId < o.getPersonId()) {
				return -1;
			} else {
				return 1;
			}
		}
		return 0;
	}
}
