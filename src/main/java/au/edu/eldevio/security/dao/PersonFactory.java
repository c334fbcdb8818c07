/*
 * Data access for the person table, built on the inherited BeanTable helpers: single rows by id,
 * counts, paged lookups by email, username or name, and insert and update. Deleted is a column
 * here, so each query decides whether removed people are seen.
 */
package au.edu.eldevio.security.dao;

import java.io.IOException;
import java.util.List;

/**
 * The person table.
 */
public class PersonFactory extends BeanTable<Person> {

	PersonFactory() {
		super(Person.class, "person");
	}

	/**
	 * @return the row with this id, or null when there is none
	 */
	public Person get(long id) throws IOException {
		return byId(id);
	}

	public long countAll() throws IOException {
		// TRUE matches every row, so the count includes people whose deleted flag is set.
		return count("TRUE");
	}

	public long countByDeletedEmail(boolean deleted, String email) throws IOException {
		return count("deleted = ? AND email = ?", deleted, email);
	}

	public List<Person> getByEmailDeleted(String email, boolean deleted, long offset, long limit) throws IOException {
		return select("email = ? AND deleted = ? ORDER BY id", offset, limit, email, deleted);
	}

	public List<Person> getByUsernameDeleted(String username, boolean deleted, long offset, long limit) throws IOException {
		return select("username = ? AND deleted = ? ORDER BY id", offset, limit, username, deleted);
	}

	/**
	 * Unlike getByNameDeleted, this ignores the deleted flag and can return removed people.
	 */
	public List<Person> getByName(String name, long offset, long limit) throws IOException {
		return select("name = ? ORDER BY id", offset, limit, name);
	}

	public List<Person> getByNameDeleted(String name, boolean deleted, long offset, long limit) throws IOException {
		return select("name = ? AND deleted = ? ORDER BY id", offset, limit, name, deleted);
	}

	public Person insert(Person person) throws IOException {
		return add(person);
	}

	public void update(Person person) throws IOException {
		change(person);
	}
}
