package au.edu.eldevio.security.dao;

public class GroupMember implements Comparable<GroupMember> {

	private long groupId;
	private long personId;
	private String personName = "";
	private String department = "";
	
	/**
	 * @return the groupId
	 */
	public long getGroupId() {
		return groupId;
	}
	/**
	 * @return the personId
	 */
	public long getPersonId() {
		return personId;
	}
	/**
	 * @return the personName
	 */
	public String getPersonName() {
		return personName;
	}
	/**
	 * @return the department
	 */
	public String getDepartment() {
		return department;
	}
	/**
	 * @param groupId the groupId to set
	 */
	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}
	/**
	 * @param personId the personId to set
	 */
	public void setPersonId(long personId) {
		this.personId = personId;
	}
	/**
	 * @param personName the personName to set
	 */
	public void setPersonName(String personName) {
		this.personName = personName;
	}
	/**
	 * @param department the department to set
	 */
	public void setDepartment(String department) {
		this.department = department;
	}

	/**
	 * Orders by groupId, then personId, then personName, then department. The longs are compared
	 * with branches instead of subtraction, which could overflow for far-apart values, e.g.
	 * Long.MAX_VALUE minus -1.
	 */
	@Override
	public int compareTo(GroupMember o) {
		if(groupId!=o.getGroupId()) {
			if(groupId < o.getGroupId()) {
				return -1;
			} else {
				return 1;
			}
		}
		if(personId!=o.getPersonId()) {
			if(personId < o.getPersonId()) {
				return -1;
			} else {
				return 1;
			}
		}
		// personName and department must not be null; String.compareTo throws NullPointerException
		// on a null receiver or argument.
		if(personName.compareTo(o.getPersonName())!=0) {
			return personName.compareTo(o.getPersonName());
		}
		if(department.compareTo(o.getDepartment())!=0) {
			return department.compareTo(o.getDepartment());
		}
		return 0;
	}
	
	
}
