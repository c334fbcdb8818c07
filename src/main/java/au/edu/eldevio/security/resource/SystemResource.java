/*
 * Resource subclass whose getType always reports the fixed string "System".
 */
package au.edu.eldevio.security.resource;

public class SystemResource extends Resource {
  public String getType() {
    return "System";
  }
}
