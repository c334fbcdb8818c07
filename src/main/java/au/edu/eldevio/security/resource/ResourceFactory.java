/*
 * Static registry of ResourceManager instances, filled by the static initialiser and looked up by
 * resource type name.
 */
package au.edu.eldevio.security.resource;

import au.edu.eldevio.simplereports.resource.SimpleReportResourceManager;

import java.util.ArrayList;
import java.util.List;

public class ResourceFactory {
  private static ResourceManager[] resourceManagers = {};

  private static String[] resourceTypes = {};

  static {
    addResourceManager(new SystemResourceManager());
    addResourceManager(new PersonResourceManager());

    // Simple Report
    addResourceManager(new SimpleReportResourceManager());

    // Add your ResourceManager here.
  }

  public static String[] getResourceTypes() {
    return resourceTypes;
  }

  /**
   * Each call rebuilds both arrays with the new manager first, so after the initialiser the order
   * is the simple report manager, Person, System, and resourceTypes stays index-aligned with
   * resourceManagers.
   */
  public static void addResourceManager(ResourceManager manager) {
    List<ResourceManager> list = new ArrayList<ResourceManager>();
    List<String> types = new ArrayList<String>();

    list.add(manager);
    types.add(manager.getResourceType());
    for (ResourceManager m : resourceManagers) {
      list.add(m);
      types.add(m.getResourceType());
    }

    resourceManagers = list.toArray(new ResourceManager[0]);
    resourceTypes = types.toArray(new String[0]);
  }

  /**
   * Returns the first manager whose type equals the name, so a later registration of the same type
   * shadows an earlier one; returns null when none matches.
   */
  public static ResourceManager getResourceManager(String resource) {
    for (ResourceManager m : resourceManagers) {
      if (m.getResourceType().equals(resource)) {
        return m;
      }
    }

    return null;
  }
}
