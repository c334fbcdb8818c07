package au.edu.eldevio.security.dao;

import java.io.IOException;
import java.util.List;

/**
 * The simple_report table.
 */
public class SimpleReportFactory extends BeanTable<SimpleReport> {

	SimpleReportFactory() {
		super(SimpleReport.class, "simple_report");
	}

	/**
	 * @return the row with this id, or null when there is none
	 */
	public SimpleReport get(long id) throws IOException {
		return byId(id);
	}

	public List<SimpleReport> getAll(long offset, long limit) throws IOException {
		return select("TRUE ORDER BY name", offset, limit);
	}

	public SimpleReport insert(SimpleReport report) throws IOException {
		return add(report);
	}

	public void update(SimpleReport report) throws IOException {
		change(report);
	}

	public void delete(long id) throws IOException {
		remove("id = ?", id);
	}
}
