package au.edu.eldevio.security.dao;

public class RoleAllocation implements Comparable<RoleAllocation> {
	
	private long id = 0;
	private long roleId;
	private long personId;
	private long cohortId;
	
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
	 * @return the personId
	 */
	public long getPersonId() {
		return personId;
	}
	/**
	 * @return the cohortId
	 */
	public long getCohortId() {
		return cohortId;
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
	 * @param personId the personId to set
	 */
	public void setPersonId(long personId) {
		this.personId = personId;
	}
	/**
	 * @param cohortId the cohortId to set
	 */
	public void setCohortId(long cohortId) {
		this.cohortId = cohortId;
	}

	/**
	 * Orders by roleId, then personId, then cohortId, so allocations of one role group together
	 * when sorted. id is left out: a duplicate role, person and cohort triple compares 0 and a
	 * sorted set drops it.
	 */
	@Override
	public int compareTo(RoleAllocation o) {
		if(roleId!=o.getRoleId()) {
			if(roleId < o.getRoleId()) {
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
		if(cohortId!=o.getCohortId()) {
			if(cohortId < o.getCohortId()) {
				return -1;
			} else {
				return 1;
			}
		}
		return 0;
	}

}
