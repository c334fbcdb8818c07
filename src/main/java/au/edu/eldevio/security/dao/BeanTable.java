package au.edu.eldevio.security.dao;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps a bean to its table and back: each property with a getter and a setter is the column of
 * the same name, and a query's columns are set on the bean's properties by their labels. Each
 * factory extends this class and makes public only the members that its callers use.
 */
abstract class BeanTable<T> {

	private final Class<T> type;
	private final String table;

	protected BeanTable(Class<T> type, String table) {
		this.type = type;
		this.table = table;
	}

	/**
	 * @return the row with this id, or null when there is none
	 */
	protected T byId(long id) throws IOException {
		List<T> rows = select("id = ?", 0, 1, id);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/**
	 * @param condition what follows WHERE, an ORDER BY clause included
	 * @return at most limit rows from offset on
	 */
	protected List<T> select(String condition, long offset, long limit, Object... values) throws IOException {
		return query(type, "SELECT * FROM " + table + " WHERE " + condition + " LIMIT ? OFFSET ?",
				append(values, limit, offset));
	}

	protected long count(String condition, Object... values) throws IOException {
		try (Connection c = DAOFactory.connect();
				PreparedStatement statement = prepare(c, "SELECT COUNT(*) FROM " + table + " WHERE " + condition, values);
				ResultSet results = statement.executeQuery()) {
			results.next();
			return results.getLong(1);
		} catch (SQLException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Inserts the bean; an id already set is kept, otherwise the database hands one out.
	 * @return the stored bean, with its id
	 */
	protected T add(T bean) throws IOException {
		List<String> columns = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		Map<String, PropertyDescriptor> properties = properties(type);
		for (PropertyDescriptor property : properties.values()) {
			Object value = read(property, bean);
			if (!property.getName().equals("id") || (Long) value != 0) {
				columns.add(property.getName());
				values.add(value);
			}
		}
		String marks = String.join(", ", Collections.nCopies(columns.size(), "?"));
		String sql = "INSERT INTO " + table + " (" + String.join(", ", columns) + ") VALUES (" + marks + ")";
		try (Connection c = DAOFactory.connect();
				PreparedStatement statement = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			bind(statement, values.toArray());
			statement.executeUpdate();
			try (ResultSet keys = statement.getGeneratedKeys()) {
				if (!columns.contains("id") && keys.next()) {
					write(properties.get("id"), bean, keys.getLong(1));
				}
			}
			return bean;
		} catch (SQLException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Stores every property of the bean in the row with its id.
	 */
	protected void change(T bean) throws IOException {
		List<String> columns = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		Map<String, PropertyDescriptor> properties = properties(type);
		for (PropertyDescriptor property : properties.values()) {
			if (!property.getName().equals("id")) {
				columns.add(property.getName() + " = ?");
				values.add(read(property, bean));
			}
		}
		values.add(read(properties.get("id"), bean));
		execute("UPDATE " + table + " SET " + String.join(", ", columns) + " WHERE id = ?", values.toArray());
	}

	protected void remove(String condition, Object... values) throws IOException {
		execute("DELETE FROM " + table + " WHERE " + condition, values);
	}

	/**
	 * Runs a query and makes a bean of each row. A column without a property is passed over; a
	 * NULL leaves a number or flag at its default and makes a text null.
	 */
	static <R> List<R> query(Class<R> type, String sql, Object... values) throws IOException {
		Map<String, PropertyDescriptor> properties = properties(type);
		List<R> rows = new ArrayList<R>();
		try (Connection c = DAOFactory.connect();
				PreparedStatement statement = prepare(c, sql, values);
				ResultSet results = statement.executeQuery()) {
			ResultSetMetaData metaData = results.getMetaData();
			while (results.next()) {
				R row = type.getDeclaredConstructor().newInstance();
				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					PropertyDescriptor property = properties.get(metaData.getColumnLabel(i).toLowerCase());
					if (property == null) {
						continue;
					}
					Class<?> kind = property.getPropertyType();
					Object value = kind == Date.class ? results.getTimestamp(i) : results.getObject(i);
					if (value instanceof Timestamp) {
						value = new Date(((Timestamp) value).getTime());
					} else if (value instanceof Number) {
						value = ((Number) value).longValue();
					} else if (value == null && kind.isPrimitive()) {
						continue;
					}
					write(property, row, value);
				}
				rows.add(row);
			}
			return rows;
		} catch (SQLException | ReflectiveOperationException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	static void execute(String sql, Object... values) throws IOException {
		try (Connection c = DAOFactory.connect();
				PreparedStatement statement = prepare(c, sql, values)) {
			statement.executeUpdate();
		} catch (SQLException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	private static PreparedStatement prepare(Connection c, String sql, Object... values) throws SQLException {
		PreparedStatement statement = c.prepareStatement(sql);
		bind(statement, values);
		return statement;
	}

	private static void bind(PreparedStatement statement, Object... values) throws SQLException {
		for (int i = 0; i < values.length; i++) {
			Object value = values[i];
			if (value instanceof Date) {
				value = new Timestamp(((Date) value).getTime());
			}
			statement.setObject(i + 1, value);
		}
	}

	static Object[] append(Object[] values, Object... more) {
		Object[] all = Arrays.copyOf(values, values.length + more.length);
		System.arraycopy(more, 0, all, values.length, more.length);
		return all;
	}

	/**
	 * @return the bean's properties that have a getter and a setter, by lower-case name
	 */
	private static Map<String, PropertyDescriptor> properties(Class<?> type) throws IOException {
		Map<String, PropertyDescriptor> properties = new HashMap<String, PropertyDescriptor>();
		try {
			for (PropertyDescriptor property : Introspector.getBeanInfo(type).getPropertyDescriptors()) {
				if (property.getReadMethod() != null && property.getWriteMethod() != null) {
					properties.put(property.getName().toLowerCase(), property);
				}
			}
		} catch (IntrospectionException e) {
			throw new IOException(e.getMessage(), e);
		}
		return properties;
	}

	private static Object read(PropertyDescriptor property, Object bean) throws IOException {
		try {
			return property.getReadMethod().invoke(bean);
		} catch (ReflectiveOperationException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	private static void write(PropertyDescriptor property, Object bean, Object value) throws IOException {
		try {
			property.getWriteMethod().invoke(bean, value);
		} catch (ReflectiveOperationException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
