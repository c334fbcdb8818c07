package au.edu.eldevio.security.resource;

public class PersonResource extends au.edu.eldevio.security.resource.Resource {
  public String getType() {
    return "Person";
  }
}
