package au.edu.eldevio.security.dao;

import java.io.IOException;
import java.util.List;

/**
 * The cohort table.
 */
public class CohortFactory extends BeanTable<Cohort> {

	CohortFactory() {
		super(Cohort.class, "cohort");
	}

	/**
	 * @return the row with this id, or null when there is none
	 */
	public Cohort get(long id) throws IOException {
		return byId(id);
	}

	public List<Cohort> getAll(long offset, long limit) throws IOException {
		return select("TRUE ORDER BY name", offset, limit);
	}

	public List<Cohort> getByName(String name, long offset, long limit) throws IOException {
		return select("name = ? ORDER BY id", offset, limit, name);
	}

	public Cohort insert(Cohort cohort) throws IOException {
		return add(cohort);
	}

	public void delete(long id) throws IOException {
		remove("id = ?", id);
	}
}
