/*
 * Reads, adds and removes activation_key rows through BeanTable, matching rows by uid.
 */
package au.edu.eldevio.security.dao;

import java.io.IOException;
import java.util.List;

/**
 * The activation_key table.
 */
public class ActivationKeyFactory extends BeanTable<ActivationKey> {

	ActivationKeyFactory() {
		super(ActivationKey.class, "activation_key");
	}

	public List<ActivationKey> getByUid(String uid, long offset, long limit) throws IOException {
		// Ordering by id lets offset and limit page through the matches in a stable order.
		return select("uid = ? ORDER BY id", offset, limit, uid);
	}

	public ActivationKey insert(ActivationKey key) throws IOException {
		return add(key);
	}

	public void deleteByUid(String uid) throws IOException {
		remove("uid = ?", uid);
	}
}
