/*
 * Data access for the person_cohort table, which ties person ids to cohort ids. Both lookups
 * return one page of matches, chosen by offset and limit over an id ordering. The two deletes
 * remove either one person's link to a cohort or every link to a cohort.
 */
package au.edu.eldevio.security.dao;

import java.io.IOException;
import java.util.List;

/**
 * The person_cohort table.
 */
public class PersonCohortFactory extends BeanTable<PersonCohort> {

	PersonCohortFactory() {
		super(PersonCohort.class, "person_cohort");
	}

	public List<PersonCohort> getByPersonId(long personId, long offset, long limit) throws IOException {
		return select("personId = ? ORDER BY id", offset, limit, personId);
	}

	public List<PersonCohort> getByPersonIdCohortId(long personId, long cohortId, long offset, long limit) throws IOException {
		return select("personId = ? AND cohortId = ? ORDER BY id", offset, limit, personId, cohortId);
	}

	public PersonCohort insert(PersonCohort personCohort) throws IOException {
		return add(personCohort);
	}

	public void deleteByPersonIdCohortId(long personId, long cohortId) throws IOException {
		remove("personId = ? AND cohortId = ?", personId, cohortId);
	}

	public void deleteByCohortId(long cohortId) throws IOException {
		remove("cohortId = ?", cohortId);
	}
}
