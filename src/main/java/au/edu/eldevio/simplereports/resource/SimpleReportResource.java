/*
 * Resource whose type string matches the name "SimpleReport" used in user.can permission checks.
 */
package au.edu.eldevio.simplereports.resource;

import au.edu.eldevio.security.resource.Resource;

public class SimpleReportResource extends Resource {
    public SimpleReportResource() {
    }
    
    public String getType() {
        return "SimpleReport";
    }
}
