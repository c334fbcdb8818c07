/*
 * Shows the detail page for one person, found from the last segment of the request path or from an
 * id parameter. The value is tried first as a numeric id and then as a name. If nothing matches,
 * an error is stored in the session and the people search page is shown instead. When several
 * people share the name, a list of id links lets the user pick one. Otherwise the page shows an
 * update form, the person's roles grouped by resource, their group memberships with optional
 * editing, and a delete section. Each part is gated by the viewer's permissions.
 */
package au.edu.eldevio.security.action;

import au.edu.eldevio.helper.SessionHelper;
import au.edu.eldevio.helper.StringHelper;
import au.edu.eldevio.security.Settings;
import au.edu.eldevio.security.UserHelper;
import au.edu.eldevio.security.dao.Cohort;
import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.Person;
import au.edu.eldevio.security.dao.PersonFactory;
import au.edu.eldevio.security.dao.RoleResult;
import au.edu.eldevio.security.model.User;
import au.edu.eldevio.security.resource.ResourceFactory;
import au.edu.eldevio.security.resource.ResourceManager;
import au.edu.eldevio.template.LayoutHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PersonAction {
    
    /**
     * Any exception from the id or name lookups is shown through ExceptionDisplayAction, and the
     * method returns without writing the rest of the page.
     */
    public static void display(HttpServletRequest request, HttpServletResponse response, boolean header) throws IOException {
    	response.setContentType("text/html");
    	PrintWriter out = response.getWriter();
        ResourceBundle messages = ResourceBundle.getBundle("security");
        User user = UserHelper.getUser(request);
    
        // determine person by name
        String name = request.getRequestURI().substring(request.getRequestURI().lastIndexOf("/")+1);
        name = StringHelper.urlUnescape(name);
        PersonFactory personDao = DAOFactory.getPersonFactory();
        List<Person> people = null;
        long id = 0;
        try {
            // If an id parameter is given, then look up by id
            if(request.getParameter("id")!=null)
                name = request.getParameter("id");
            
            // A value that is not a number leaves id at 0 and the parse error is swallowed. For
            // example, "42" gives id 42, while "Jane Doe" leaves 0 and goes on to get(0). A person
            // whose name is all digits is therefore tried as an id first.
            try {
            	id = Long.parseLong(name);
            } catch(Exception e) {            	
            }
            // The people list is created only when the id lookup finds someone. If it stays null,
            // the name lookup below runs.
            Person p = personDao.get(id);
            if(p!=null) {
            	people = new ArrayList<Person>();
            	people.add(p);
            }
        } catch(Exception e) {
        	ExceptionDisplayAction.display(request, response, true, e);
            return;
        }
        try {
        	// Falls back to a name lookup only when the id lookup found no one. This also covers
        	// non-numeric values, which were looked up as id 0.
        	if(people==null)
        		people = personDao.getByNameDeleted(name, false, 0, 100);
        } catch(Exception e) {
        	ExceptionDisplayAction.display(request, response, true, e);
            return;
        }
        // When nobody matches, the error is put into the session under "errors" and the people
        // search page is rendered with its full layout. That page shows the message.
        if(people.size()==0) {
            request.getSession().setAttribute("errors", "The person you are attempting to view does not exist");
            PeopleAction.display(request, response, true);
            return;
        }
        
        // The first match drives the permission check, the breadcrumb and the heading, even when
        // several people share the name.
        Person person = people.get(0);
        
        // Unlike the people list, this check is made against this person's id, so it can depend on
        // the record being viewed.
        if(!user.can("Person", "View", person.getId())) {
        	
        	AuthorisationFailAction.display(request, response, true);
        	return;
        }
        
        if(header) {
        	LayoutHelper.headerTitled(out, "Personal details");
            LayoutHelper.menubar(out, user);
            out.println("<div id=\"breadcrumbs\">");
            out.println(Settings.breadcrumbHtml);
            out.println("<a href=\""+Settings.baseUrl+"/administration\">"+messages.getString("administration.heading")+"</a> &gt;");
            out.println("<a href=\""+Settings.baseUrl+"/people\">"+messages.getString("people.heading")+"</a> &gt;");
            out.println(StringHelper.escapeHtml(person.getName()));
            out.println("</div>");
            out.println("<div id=\"content\" class=\"noprinturls\">");
        } 
        
        
        if(SessionHelper.checkMessage(request, "errors"))
            out.print("<div class=\"error\"><p><ul>"+SessionHelper.getMessage(request, "errors")+"</ul></div>");

        if(SessionHelper.checkMessage(request, "info"))
            out.print("<div class=\"info\">"+SessionHelper.getMessage(request, "info")+"</div>");
        
        // Show heading
        out.println("<h2>"+StringHelper.escapeHtml(person.getName())+"</h2>");
        
        if(SessionHelper.checkMessage(request, "errors"))
            out.print("<div class=\"error\"><p><ul>"+SessionHelper.getMessage(request, "errors")+"</ul></div>");

        if(SessionHelper.checkMessage(request, "info"))
            out.print("<div class=\"info\">"+SessionHelper.getMessage(request, "info")+"</div>");
        
        // With several matches, each is linked by numeric id rather than by name. The next request
        // then resolves exactly one person through the id branch. Entries with empty names are
        // skipped.
        if(people.size()>1) {
            out.println("<p>");
            out.println("There are multiple people with this name. Please confirm which person you are looking for?");
            out.println("</p>");
            
            out.println("<ul id=\"people_search_results\">");
            for(Person item : people) {
                if(item.getName().length()==0) continue;
                out.println("<li><a href=\""+Settings.baseUrl+"/people/"+item.getId()+"\">"+StringHelper.escapeHtml(item.getName())+"</a> <span class=\"faded\">"+StringHelper.escapeHtml(item.getDepartment())+"</span></li>");
            }
            out.println("</ul>");
        } else {
            // ************************
            // Display update form
            // ************************
            out.println("");
            // The hidden id field carries the record id, so the update applies to this person even
            // if the name is changed in the form.
            out.println("<form method=\"post\" action=\""+Settings.baseUrl+"/person.update\" class=\"contentform person_form\" id=\"update_person_form\">");
            out.println("<input type=\"hidden\" name=\"id\" value=\""+person.getId()+"\" />");
            out.println("<h3>Personal details</h3>");
            out.println("");

            out.println("<label for='person_name' class='firstquestion'>");
            out.println("<span class='question'>"+messages.getString("person.name")+"</span>");
            out.println("<span class='answer'><input type=\"text\" name=\"person_name\" id=\"person_name\" value=\""+StringHelper.escapeHtml(person.getName())+"\">");
            out.println("</span>");
            out.println("</label>");
            out.println("");
            out.println("<label for='person_position'>");
            out.println("<span class='question'>"+messages.getString("person.position")+"</span>");
            out.println("<span class='answer'><input type=\"text\" name=\"person_position\" id=\"person_position\" value=\""+StringHelper.escapeHtml(person.getPosition())+"\">");
            out.println("</span>");
            out.println("</label>");
            out.println("");
            out.println("<label for='person_department'>");
            out.println("<span class='question'>"+messages.getString("person.department")+"</span>");
            out.println("<span class='answer'><input type=\"text\" name=\"person_department\" id=\"person_department\" value=\""+StringHelper.escapeHtml(person.getDepartment())+"\">");
            out.println("</span>");
            out.println("</label>");
            out.println("");
            out.println("<label for='person_email'>");
            out.println("<span class='question'>"+messages.getString("person.email")+"</span>");
            out.println("<span class='answer'><input type=\"text\" name=\"person_email\" id=\"person_email\" value=\""+StringHelper.escapeHtml(person.getEmail())+"\"><br/>");
            out.println("</span>");
            out.println("</label>");
            out.println("");
            out.println("<label for='person_username'>");
            out.println("<span class='question'>"+messages.getString("person.username")+"</span>");
            out.println("<span class='answer'><input type=\"text\" name=\"person_username\" id=\"person_username\" value=\""+StringHelper.escapeHtml(person.getUsername())+"\">");
            out.println("</span>");
            out.println("</label>");
            out.println("");
            out.println("<div class='submit'><input type=\"submit\" value=\"Update\"/>");
            out.println("</div></form>");
            out.println("");
            // flipdisplay switches an element, found by its id, between hidden and shown. The
            // manage-groups section (sm1) and the remove confirmation (sm2) below both use it.
            out.println("<script type=\"text/javascript\">");
            out.println("\tfunction flipdisplay(name) {");
            out.println("\t\tif(document.getElementById(name).style.display=='none') {");
            out.println("\t\t\tdocument.getElementById(name).style.display='block';");
            out.println("\t\t} else {");
            out.println("\t\t\tdocument.getElementById(name).style.display='none';");
            out.println("\t\t}");
            out.println("\t}");
            out.println("</script>");
            out.println("");
            // This form has no action or method. It only groups the role list and the "Manage
            // roles" link, which leads to a separate page.
            out.println("<form class=\"contentform person_form\" id=\"person_groups_form\">");
            out.println("<input type=\"hidden\" name=\"id\" value=\""+person.getId()+"\" />");
            out.println("<h3>Role allocation</h3>");
            out.println("");
            
            List<RoleResult> roles = DAOFactory.queryPersonRole(person.getId());
            out.println("<p>");
            if(roles.size()>0)
                out.println(StringHelper.escapeHtml(person.getName())+" has the following roles:");
            else
                out.println(StringHelper.escapeHtml(person.getName())+" does not have any roles.");
            out.println("</p>");
            
            // type and uid hold the resource group currently open. A new bold heading and list
            // start whenever the type (compared ignoring case) or the uid changes. The start
            // values make the first role open a heading unless it has exactly that type and uid.
            // Roles for the same resource print under one heading only if they come next to each
            // other in the query result.
            if(roles.size()>0) {
                String type = "Unknown";
                String resourceName = "";
                String uid = "---";
                String newUid = "";
                boolean hasUl = false;
                
                for(RoleResult role: roles) {
                    String newType = role.getResourceName();
                    newUid = role.getResourceUid();
                    // A role with no resource name falls into the "System roles" group. A missing
                    // uid is treated as empty, which means no resource lookup is done.
                    if(newType==null) newType="System roles";
                    if(newUid==null) newUid="";
                    
                    if(!type.equalsIgnoreCase(newType) || !uid.equals(newUid)) {
                        // The resource's display name is looked up only when the uid changes to a
                        // non-empty value. If the manager lookup throws, a fallback label is used.
                        // If only the type changes and the uid stays the same, the previous
                        // resourceName is shown again.
                        if(!uid.equals(newUid) && newUid.length()>0) {
                            ResourceManager mgr = ResourceFactory.getResourceManager(newType);
                            try {
                                resourceName = mgr.get(newUid).getName();
                            } catch(Exception e) {
                                resourceName = "Uknown resource";
                            }
                        }
                        
                        type = newType;
                        uid = newUid;
                        // hasUl records whether a list is already open, so the previous list is
                        // closed before a new heading starts. The last list is closed after the
                        // loop. For example, roles (null, null, Admin), (Course, c1, Tutor),
                        // (Course, c1, Marker) give a "System roles" heading listing Admin, then
                        // c1's resource name listing Tutor and Marker.
                        if(hasUl) out.println("</ul>");
                        if(uid.length()>0) {
                            out.println("<b>"+StringHelper.escapeHtml(resourceName)+"</b>");
                        } else {
                            out.println("<b>"+newType+"</b>");
                        }
                        out.println("<ul>");
                        hasUl=true;
                    }
                    
                    out.print("<li>"+StringHelper.escapeHtml(role.getRoleName()));
                    out.println("</li>");
                }
                out.println("</ul>");
            }
            
            // This check uses the viewer's own person id, not the id of the person being shown.
            // The link opens person.roles for the person being shown.
            if(user.can("System", "ManageRoles", user.getPersonId())) {
                out.println("");
                out.println("<div>");
                out.println("<a style=\"color: blue; display: block; text-align: right;\" href=\""+Settings.baseUrl+"/person.roles?id="+person.getId()+"\">Manage roles \u00bb</a>");
                out.println("</div>");
                out.println("");
            }
            
            out.println("</form>");
            
            
            // Display groups
            out.println("<form class=\"contentform person_form\" id=\"person_groups_form\" method=\"post\" action=\""+Settings.baseUrl+"/person.group.update\" >");
            out.println("<input type=\"hidden\" name=\"id\" value=\""+person.getId()+"\" />");
            out.println("<h3>Group memberships</h3>");
            out.println("");
            
            List<Cohort> groups = DAOFactory.queryPersonGroups(person.getId());
            out.println("<p>");
            if(groups.size()>0)
                out.println(StringHelper.escapeHtml(person.getName())+" is a member of the following groups:");
            else
                out.println(StringHelper.escapeHtml(person.getName())+" is not a member of any groups.");
            out.println("</p>");
            
            if(groups.size()>0) {
                out.println("<ul>"); 
                for(Cohort group: groups) {
                    out.println("<li>"+StringHelper.escapeHtml(group.getName())+"</li>");
                }
                out.println("</ul>");
            }
            
            // As with roles, the ManageGroup check uses the viewer's own person id. The checkbox
            // list starts hidden in sm1 until the underlined link toggles it.
            if(user.can("System", "ManageGroup", user.getPersonId())) {
                out.println("");
                out.println("<div>");
                out.println("<u style=\"color: blue; display: block; text-align: right;\" onclick=\"flipdisplay('sm1')\">Manage groups \u00bb</u>");
                out.println("<div id=\"sm1\" style=\"display: none; margin-left: 1em; border: 0\">");
                out.println("<table border=\"0\">");
                // Lists at most the cohorts returned by getAll(0, 100), leaving out ids 10, 20 and
                // 30. A box is pre-checked when the person's current groups contain that cohort
                // id, found by a linear scan of groups for each cohort.
                for(Cohort group : DAOFactory.getCohortFactory().getAll(0, 100)) {
                    if(group.getId()==10 || group.getId()==20 || group.getId()==30) continue;
                    out.println("<tr\">");
                    boolean checked = false;
                    for(Cohort item : groups) {
                        if(item.getId()==group.getId()) checked=true;
                    }
                    out.println("<td style=\"padding-top: 4px;\"><input type=\"checkbox\" name=\"group_"+group.getId()+"\" "+(checked?" checked=\"checked\"":"")+"></td>");
                    out.println("<td style=\"padding-top: 4px;\">"+StringHelper.escapeHtml(group.getName())+"</td>");
                    out.println("</tr>");
                }
                out.println("<tr><td style=\"padding-top: 4px;\" colspan=\"2\"><input type=\"submit\" value=\"Save groups\"/></td></tr>");
                out.println("</table>");
                out.println("</div>");
                out.println("</div>");
                out.println("");
            }
            
            out.println("</form>");
            
            // The remove section is rendered only if the viewer may delete this particular person.
            // The confirmation stays hidden in sm2 until the link is clicked, and confirming
            // follows a plain link to person.delete with the id.
            if(user.can("Person", "Delete", person.getId())) {
                // ************************
                // Display remove form
                // ************************
                out.println("<form class=\"contentform person_form\" id=\"update_person_form\">");
                out.println("<input type=\"hidden\" name=\"id\" value=\""+person.getId()+"\" />");
                out.println("<h3>Remove person</h3>");
                out.println("");
                out.println("<p>By selecting the remove link below, all information about this person will be removed from the system. After removing");
                out.println("a person, their permissions will be the same as before they were added to the system.");            
                out.println("");
                out.println("<div>");
                out.println("<u style=\"color: blue; display: block; text-align: right;\" onclick=\"flipdisplay('sm2')\">Remove this person \u00bb</u>");
                out.println("<div id=\"sm2\" style=\"display: none; margin-left: 1em; border: 0\">");
                out.println("Are you sure you really wish to permanently remove this person? <a href=\""+Settings.baseUrl+"/person.delete?id="+person.getId()+"\">Yes, I am sure</a><br/>");
                out.println("</div>");
                out.println("");
                out.println("</div></form>");
            }
        }
    	
    	// Closes the content div opened in the header block, then writes the layout footer.
    	if(header) {
    		out.println("</div>");
    		LayoutHelper.footer(out);
    	}

    }
    
}
