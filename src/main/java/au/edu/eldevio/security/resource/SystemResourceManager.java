package au.edu.eldevio.security.resource;

import java.util.ArrayList;
import java.util.List;

public class SystemResourceManager extends au.edu.eldevio.security.resource.ResourceManager {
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
  public List<au.edu.eldevio.security.resource.Resource> find(String keywords) {
    List<au.edu.eldevio.security.resource.Resource> resources =
        new ArrayList<au.edu.eldevio.security.resource.Resource>();
    return resources;
  }

  @Override
  public List<au.edu.eldevio.security.resource.Resource> getAll() {
    List<au.edu.eldevio.security.resource.Resource> resources =
        new ArrayList<au.edu.eldevio.security.resource.Resource>();
    return resources;
  }

  @Override
  public au.edu.eldevio.security.resource.Resource get(String uid) {
    return null;
  }
}
