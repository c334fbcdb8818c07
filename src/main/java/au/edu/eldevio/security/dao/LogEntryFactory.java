/*
 * Appends log_entry rows; an entry with id 0 gets the database-assigned id.
 */
package au.edu.eldevio.security.dao;

import java.io.IOException;

/**
 * The log_entry table.
 */
public class LogEntryFactory extends BeanTable<LogEntry> {

	LogEntryFactory() {
		super(LogEntry.class, "log_entry");
	}

	public LogEntry insert(LogEntry entry) throws IOException {
		return add(entry);
	}
}
