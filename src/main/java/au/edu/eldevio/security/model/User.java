package au.edu.eldevio.security.model;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

/** User object for current user. */
public class User implements Serializable {
  private static final long serialVersionUID = 1L;

  /** Unique ID */
  private long personId = 0;

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /** Name */
  private String name;

  /** Has the user authenticated? */
  private boolean authenticated = false;

  /** Is this user an administrator? */
  private boolean administrator = false;

  private boolean external = true;

  public boolean isExternal() {
    return external;
  }

  public void setExternal(boolean external) {
    this.external = external;
  }

  private String ip;

  public void setIP(String ip) {
    this.ip = ip;
  }

  public String getIP() {
    return this.ip;
  }

  @Override
  public String toString() {
    return this.name;
  }

  /*
   *  Constructor sets up guest user for privileges.
   */
  public User() {
    this.personId = 0;
    this.authenticated = false;
    this.administrator = false;
    this.external = true;
    this.name = "Guest";
    this.ip = "";
  }

  /** Get the user's ID. This will be a PersonID. */
  public long getPersonId() {
    return this.personId;
  }

  /** Set the user's ID. */
  public void setPersonId(long value) {
    this.personId = value;
  }

  /** Has the user authenticated? */
  public boolean isAuthenticated() {
    return this.authenticated;
  }

  /** Set if the user has authenticated. */
  public void setAuthenticated(boolean value) {
    this.authenticated = value;
  }

  /** Is this user an administrator of the Application */
  public boolean isAdministrator() {
    return this.administrator;
  }

  /** Set is this user an administrator of the Application. */
  public void setAdministrator(boolean value) {
    this.administrator = value;
  }

  public Map<String, Boolean> resources = new Hashtable<String, Boolean>();

  public Map<String, Boolean> permissions = new Hashtable<String, Boolean>();

  /**
   * Add a permission. For example, addPermission("Report", "View").
   *
   * <p>With a uid, the permission applies only to that instance of the resource type. For example,
   * addPermission("Report", "View", "4") allows viewing the Report with id 4.
   */
  public void addPermission(String resource, String action) {
    resources.put(resource, true);
    permissions.put(resource + "." + action, true);
  }

  public void addPermission(String resource, String action, String uid) {
    resources.put(resource, true);
    permissions.put(resource + "." + action + "." + uid, true);
  }

  /**
   * Check if a user has any permission on the resource type. It does not indicate permission to
   * modify the resource.
   *
   * @param resource The name of the resource.
   */
  public boolean can(String resource) {
    return resources.containsKey(resource);
  }

  /**
   * Check if a user has a permission on the resource type as a whole, not on a single instance.
   *
   * @param resource The name of the resource
   * @param action The kind of action that is needed
   */
  public boolean can(String resource, String action) {
    return permissions.containsKey(resource + "." + action);
  }

  /**
   * An overload of can that supports numerical IDs.
   *
   * @param resourceType The string name of the 'resource' that is being checked.
   * @param action The string name of the permission type
   * @param uid The integer value of the resource which is being checked
   */
  public boolean can(String resourceType, String action, long uid) {
    return can(resourceType, action, String.valueOf(uid));
  }

  /**
   * See if a permission is allowed for a resource. For example, can("IntellectualProperty", "View",
   * "4"); and it will return true if there is permission.
   *
   * @param resource The name of the resource
   * @param action The kind of action that is needed
   */
  public boolean can(String resource, String action, String uid) {
    // if they can do it multiple times, then they can do it once.
    if (permissions.containsKey(resource + "." + action)) {
      return true;
    }

    return permissions.containsKey(resource + "." + action + "." + uid);
  }
}
