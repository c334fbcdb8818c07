package au.edu.eldevio.security;

import java.util.ArrayList;
import java.util.List;

/**
 * Default administration menu for the system.
 */
public class AdministrationMenu {

    private static List<AdministrationMenuItem> menu =
            new ArrayList<AdministrationMenuItem>();

    /**
     * Adds to the administration menu
     * @param item the item to add to the menu
     */
    public static void add(AdministrationMenuItem item) {
    	menu.add(item);
    }

    /**
     * Obtains the current menu items
     * @return the menu items within the administration menu
     */
    public static List<AdministrationMenuItem> get() {
        return menu;
    }
}
