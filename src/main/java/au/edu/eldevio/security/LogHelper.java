package au.edu.eldevio.security;

import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.LogEntry;
import au.edu.eldevio.security.dao.LogEntryFactory;

import java.io.IOException;

/**
 * Performs application-specific logging, taking information and inserting it
 * directly into the audit trail of the application.
 */
public class LogHelper {

  /**
   * Instance of the log entry factory object.
   */
  private static LogEntryFactory logFactory = null;

  /**
   * Performs one-time initialisation of the log factory instance.
   */
  static {
    try {
      logFactory = DAOFactory.getLogEntryFactory();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Records an event in the audit trail.
   *
   * @param resource the resource used or accessed
   * @param action the action used or accessed for the resource
   * @param personId the person identifier affected by this action
   * @param description a description of action
   * @param ip the IP address of the individual performing this task
   */
  public static void log(String resource, String action, long personId,
      String description, String ip) {
    LogEntry entry = new LogEntry();
    entry.setResource(resource);
    entry.setAction(action);
    entry.setDescription(description);
    entry.setPersonId(personId);
    entry.setIp(ip);

    try {
      if (logFactory != null) {
        logFactory.insert(entry);
      } else {
        System.out.println("Logging not working correctly.");
      }
    } catch (IOException e) {
      // If we can't log the event, just report the problem.
      System.err.println("Could not log this event to database.");
    }
  }
}
