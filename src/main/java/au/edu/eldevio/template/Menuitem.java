package au.edu.eldevio.template;

/**
 * Sorted by the order field in descending order; LayoutHelper prepends items to get ascending
 * display order.
 */
public class Menuitem implements Comparable<Menuitem> {
    public String name;
    public String url;
    public boolean authenticated;
    public boolean unauthenticated;
    public boolean administrator;
    public int order;

    public Menuitem() {
    }

    public Menuitem(String name, String url, boolean authenticated,
            boolean unauthenticated, boolean administrator, int order) {
        this.name = name;
        this.url = url;
        this.authenticated = authenticated;
        this.unauthenticated = unauthenticated;
        this.administrator = administrator;
        this.order = order;
    }

    // Returns
    // > 0 if called object is larger than this one
    // < 0 if called object is smaller than this one
    // = 0 if they are the same
    public int compareTo(Menuitem other) {
        // For orders 1 and 5, comparing the order-1 item to the order-5 item gives 5 - 1 = 4 > 0,
        // so the order-1 item sorts after it.
        return other.order - this.order;
    }
}
