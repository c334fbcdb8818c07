/*
 * Data access for the throttle table, keyed by a keyValue string: rows for one key are read in id
 * order, inserted, updated in place, and all removed together by that key.
 */
package au.edu.eldevio.security.dao;

import java.io.IOException;
import java.util.List;

/**
 * The throttle table.
 */
public class ThrottleFactory extends BeanTable<Throttle> {

	ThrottleFactory() {
		super(Throttle.class, "throttle");
	}

	public List<Throttle> getByKeyValue(String keyValue, long offset, long limit) throws IOException {
		return select("keyValue = ? ORDER BY id", offset, limit, keyValue);
	}

	public Throttle insert(Throttle throttle) throws IOException {
		return add(throttle);
	}

	public void update(Throttle throttle) throws IOException {
		change(throttle);
	}

	public void deleteByKeyValue(String keyValue) throws IOException {
		remove("keyValue = ?", keyValue);
	}
}
