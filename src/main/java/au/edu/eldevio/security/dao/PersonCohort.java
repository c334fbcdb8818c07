package au.edu.eldevio.security.dao;

public class PersonCohort implements Comparable<PersonCohort> {
	
	private long id = 0;
	private long personId;
	private long cohortId;
	
	/**
	 * @return the id
	 */
	public long getId() {
		return id;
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
	 * Orders by personId, then cohortId. id is ignored, so two links of the same person to the
	 * same cohort compare as 0 and a TreeSet would hold only one.
	 */
	@Override
	public int compareTo(PersonCohort o) {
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
