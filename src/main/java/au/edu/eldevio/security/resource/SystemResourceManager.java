/*
 * Manager for the "System" resource type, which offers three actions but no individual instances:
 * count reports zero, find and getAll return new empty lists, and get returns null for any uid.
 */
package au.edu.eldevio.security.resource;

import java.util.ArrayList;
import java.util.List;

public class SystemResourceManager extends ResourceManager {
  private static String[] actions = {"AuditTrail", "ManageRoles", "ManageGroup"};

  public String[] getActions() {
    return actions;
  }

  public String getResourceType() {
    return "System";
  }

  @Override
  public long count() {
    return 0;
  }

  @Override
  public List<Resource> find(String keywords) {
    List<Resource> resources =
        new ArrayList<Resource>();
    return resources;
  }

  @Override
  public List<Resource> getAll() {
    List<Resource> resources =
        new ArrayList<Resource>();
    return resources;
  }

  @Override
  public Resource get(String uid) {
    return null;
  }
}
