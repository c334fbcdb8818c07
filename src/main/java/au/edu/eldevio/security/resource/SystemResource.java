package au.edu.eldevio.security.resource;

public class SystemResource extends au.edu.eldevio.security.resource.Resource {
  public String getType() {
    return "System";
  }
}
