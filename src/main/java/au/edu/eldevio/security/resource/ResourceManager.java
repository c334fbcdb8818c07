/*
 * Contract for one kind of secured resource: its type name, allowed action names, lookup by uid,
 * count, full listing and keyword search.
 */
package au.edu.eldevio.security.resource;

import java.io.IOException;
import java.util.List;

public abstract class ResourceManager {
  public abstract String getResourceType();

  public abstract String[] getActions();

  public abstract Resource get(String uid) throws IOException;

  public abstract long count() throws IOException;

  public abstract List<Resource> getAll() throws IOException;

  public abstract List<Resource> find(String keywords) throws IOException;
}
