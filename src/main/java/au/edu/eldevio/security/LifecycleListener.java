package au.edu.eldevio.security;

import au.edu.eldevio.security.dao.Cohort;
import au.edu.eldevio.security.dao.CohortFactory;
import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.Privilege;
import au.edu.eldevio.security.dao.PrivilegeFactory;
import au.edu.eldevio.security.dao.Role;
import au.edu.eldevio.security.dao.RoleFactory;
import au.edu.eldevio.template.LayoutHelper;

import java.io.IOException;
import java.sql.Connection;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletException;
import javax.sql.DataSource;

/**
 * Performs the managing of the lifecycle of the application, namely, the
 * application initialisation and shutdown.
 */
public class LifecycleListener implements ServletContextListener {

  /**
   * Upon startup, perform initialisation or administration tasks on the
   * database as well as log the starting of the servlet.
   */
  public void contextInitialized(ServletContextEvent sce) {
    loadConfigurationSettings(sce);
    loadDatabaseId();
    initialiseLayoutHelper();
    initialiseDatabaseContents();
    LogHelper.log("System", "startup", 0, "Application startup", "");
  }

  /**
   * Upon destruction, log that the application no longer is available.
   */
  public void contextDestroyed(ServletContextEvent sce) {
    LogHelper.log("System", "shutdown", 0, "Application shutdown", "");
  }

  /**
   * Obtains the base URL of the application and loads the configuration
   * settings from the servlet context.
   * @param sce the servlet context event for the application
   */
  private void loadConfigurationSettings(ServletContextEvent sce) {
    Settings.baseUrl = sce.getServletContext().getContextPath();

    // Load the settings defined for the servlet context.
    ServletContext context = sce.getServletContext();
    Settings.smtpServer = setting(context, "smtpServer", Settings.smtpServer);
    Settings.smtpPort = Integer.parseInt(setting(context, "smtpPort",
        String.valueOf(Settings.smtpPort)));
    Settings.supportEmail = setting(context, "supportEmail", Settings.supportEmail);
    Settings.fullUrl = setting(context, "fullUrl", Settings.fullUrl);
    Settings.firstSigninText = setting(context, "firstSigninText",
        Settings.firstSigninText);
    Settings.ldapUrl = setting(context, "ldapUrl", Settings.ldapUrl);
    try {
      Settings.loadValidator(sce.getServletContext());
    } catch (ServletException e) {
      LogHelper.log("System", "startup", 0, "Exception: " + e.getMessage(), "");
    }
  }

  /**
   * Reads one context parameter of the servlet context.
   *
   * @param context the servlet context
   * @param name the parameter name
   * @param value the value to keep when the parameter is not given
   * @return the parameter, or the value kept
   */
  private static String setting(ServletContext context, String name, String value) {
    String parameter = context.getInitParameter(name);
    return parameter == null ? value : parameter;
  }

  /**
   * Obtains the database identifier from the user name of the database
   * connection.
   */
  private void loadDatabaseId() {
    String dbUsername;
    Context ctx = null;
    try {
      ctx = new InitialContext();

      if (ctx == null) {
        return;
      }

      DataSource dataSource = (DataSource) ctx.lookup("java:comp/env/jdbc/secdb");
      if (dataSource == null) {
        return;
      }

      try (Connection connection = dataSource.getConnection()) {
        dbUsername = connection.getMetaData().getUserName();
      }
      if (dbUsername.contains("@")) {
        dbUsername = dbUsername.substring(0, dbUsername.indexOf('@'));
      }

      Settings.databaseId = dbUsername;
    } catch (Exception e) {
    }
  }

  /**
   * Initialises the LayoutHelper class, which provides a standardised HTML
   * interface to the application.  It sets the base URL of the application and
   * the menu items that are displayed within the navigation bar.
   */
  private void initialiseLayoutHelper() {
    LayoutHelper.setPrefix(Settings.baseUrl);
    LayoutHelper.setSystemName("Security");
    LayoutHelper.setSystemTag("Security");
    LayoutHelper.addMenuItem("Sign in", "signin", false, false, -10000);
    LayoutHelper.addMenuItem("Sign out", "signout", false, true, 10000);
    LayoutHelper.addMenuItem("Administration", "administration", true, true, 9999);

    LayoutHelper.setSiteCreationDate("July 2, 2008");
    LayoutHelper.setMaintainerName("Application Services, Information " +
        "Technology Services");
    LayoutHelper.setMaintainerEmail("mailto:support@helpdesk.example");
  }

  /**
   * Sets up the default database contents.  This includes adding in core
   * roles and privileges that are required for the application to bootstrap.
   */
  private void initialiseDatabaseContents() {
    // Add default groups.
    addGroup(10, "All users");
    addGroup(20, "Authenticated users");
    addGroup(30, "University staff and students");

    // Set up default roles here.
    addRole("System administrator", new String[] {"System.ManageRoles",
        "System.AuditTrail", "System.ManageGroup"});

    addRole("Person administrator", new String[] {"Person.ManageRoles",
        "Person.View", "Person.Add", "Person.Update", "Person.Delete"});

    addRole("Report builder", new String[] {"SimpleReport.View",
        "SimpleReport.Add", "SimpleReport.Update", "SimpleReport.Delete"});

    addRole("Report view", new String[] {"SimpleReport.View"});
  }

  /**
   * Adds a group to the database if it does not already exist.
   *
   * @param id the group identifier
   * @param name the group name
   */
  private void addGroup(int id, String name) {
    try {
      CohortFactory cohortFactory = DAOFactory.getCohortFactory();
      if (cohortFactory.getByName(name, 0L, 1L).size() == 0) {
        Cohort cohort = new Cohort();
        cohort.setName(name);
        cohort.setId(id);
        cohortFactory.insert(cohort);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Adds a role to the database if it does not already exist.
   *
   * @param name the role name
   * @param privileges the set of privileges that should belong to a role
   */
  private void addRole(String name, String[] privileges) {
    try {
      RoleFactory roleDao = DAOFactory.getRoleFactory();

      if (roleDao.getByName(name, 0L, 1L).size() == 0) {
        Role role = new Role();
        role.setName(name);
        role = roleDao.insert(role);
  
        for (String privilege : privileges) {
          addPrivilege(role, privilege);
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Adds a privilege to the database if it does not already exist.
   *
   * @param role the privilege role
   * @param privilege the privilege name
   */
  private void addPrivilege(Role role, String privilege) {
    try {
      String resource = privilege.substring(0, privilege.indexOf('.'));
      String action = privilege.substring(privilege.indexOf('.') + 1);
  
      PrivilegeFactory privilegeFactory = DAOFactory.getPrivilegeFactory();
      if (privilegeFactory.getByActionResourceRoleId(action, resource,
          role.getId(), 0L,  1L).size() == 0) {
        Privilege p = new Privilege();
        p.setResource(resource);
        p.setAction(action);
        p.setRoleId(role.getId());
        privilegeFactory.insert(p);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
