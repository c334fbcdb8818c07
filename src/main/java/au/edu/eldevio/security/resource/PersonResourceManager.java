package au.edu.eldevio.security.resource;

import java.util.ArrayList;
import java.util.List;

public class PersonResourceManager extends au.edu.eldevio.security.resource.ResourceManager {
  private static String[] actions = {"ManageRoles", "View", "Add", "Update", "Delete"};

  public String[] getActions() {
    return actions;
  }

  @Override
  public String getResourceType() {
    return "Person";
  }

  @Override
  public long count() {
    return 0;
  }

  @Override
  public List<au.edu.eldevio.security.resource.Resource> find(String keywords) {
    List<au.edu.eldevio.security.resource.Resource> resources = new ArrayList<>();
    return resources;
  }

  @Override
  public List<au.edu.eldevio.security.resource.Resource> getAll() {
    List<au.edu.eldevio.security.resource.Resource> resources = new ArrayList<>();
    return resources;
  }

  @Override
  public au.edu.eldevio.security.resource.Resource get(String uid) {
    return null;
  }
}
