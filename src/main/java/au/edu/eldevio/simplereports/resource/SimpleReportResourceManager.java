/*
 * Registers SimpleReport as a permission resource type with five actions, but exposes no
 * individual resources. count is 0, find and getAll return new empty lists, and get returns null
 * for any uid.
 */
package au.edu.eldevio.simplereports.resource;

import au.edu.eldevio.security.resource.Resource;
import au.edu.eldevio.security.resource.ResourceManager;

import java.util.ArrayList;
import java.util.List;

public class SimpleReportResourceManager extends ResourceManager {
    /**
     * SimpleReportsAction checks View, Add, Update and Delete from this list through user.can.
     * getActions returns this shared array itself, not a copy.
     */
    private static String[] actions = {"ManageRoles", "View", "Add", "Update", "Delete"};
    
    public String[] getActions() {
        return actions;
    }
    
    public String getResourceType() {
        return "SimpleReport";
    };
    
    public long count() {
        return 0;
    }
    
    public List<Resource> find(String keywords) {
        List<Resource> resources = new ArrayList<Resource>();
        
        // SimpleReport's don't have keywords.
        
        return resources;
    }
    
    public List<Resource> getAll() {
        List<Resource> resources = new ArrayList<Resource>();
        return resources;
    }
    
    public Resource get(String uid) {
        return null;
    }
}
