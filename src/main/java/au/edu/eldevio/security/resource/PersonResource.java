/*
 * Resource for a person entry, reporting its type as "Person".
 */
package au.edu.eldevio.security.resource;

public class PersonResource extends Resource {
  public String getType() {
    return "Person";
  }
}
