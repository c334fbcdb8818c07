package au.edu.eldevio.security;

/**
 * Represents a menu item on the administration screen.
 */
public class AdministrationMenuItem {
	public String name = "";
	public String description = "";
	public String link = "";
	public String resourceRestriction = "";
	public String actionRestriction = "";
}
