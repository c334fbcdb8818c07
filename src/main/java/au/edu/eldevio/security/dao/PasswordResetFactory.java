/*
 * Keeps password_reset rows through BeanTable, found and deleted by uid or by person, with a count
 * of a person's rows.
 */
package au.edu.eldevio.security.dao;

import java.io.IOException;
import java.util.List;

/**
 * The password_reset table.
 */
public class PasswordResetFactory extends BeanTable<PasswordReset> {

	PasswordResetFactory() {
		super(PasswordReset.class, "password_reset");
	}

	public List<PasswordReset> getByUid(String uid, long offset, long limit) throws IOException {
		// Ordering by id keeps paging with offset and limit stable.
		return select("uid = ? ORDER BY id", offset, limit, uid);
	}

	public long countByPersonId(long personId) throws IOException {
		// A person with no rows gives 0.
		return count("personId = ?", personId);
	}

	public PasswordReset insert(PasswordReset reset) throws IOException {
		return add(reset);
	}

	public void deleteByUid(String uid) throws IOException {
		remove("uid = ?", uid);
	}

	public void deleteByPersonId(long personId) throws IOException {
		remove("personId = ?", personId);
	}
}
