/*
 * Renders the people administration page: a keyword search over people and, under it, a form for
 * adding a new person. The signed-in user must hold the Person/View permission, or the
 * authorisation failure page is shown instead. When header is true the page gets the site layout,
 * menu and breadcrumbs, and the content div opened there is closed again before the footer. Each
 * result links to a relative people/<name> path, which PersonAction reads back from its last path
 * segment. PersonAction also calls display here itself, to fall back to this page when a lookup
 * finds no one.
 */
package au.edu.eldevio.security.action;

import au.edu.eldevio.helper.SessionHelper;
import au.edu.eldevio.helper.StringHelper;
import au.edu.eldevio.security.Settings;
import au.edu.eldevio.security.UserHelper;
import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.Person;
import au.edu.eldevio.security.dao.PersonSearchResult;
import au.edu.eldevio.security.model.User;
import au.edu.eldevio.template.LayoutHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PeopleAction {
    
    /**
     * Writes straight to the response writer. The permission check comes before anything is
     * written, so AuthorisationFailAction starts from an empty body. Passing header as false
     * leaves out the layout, menu, breadcrumbs and footer and writes only the inner content.
     */
    public static void display(HttpServletRequest request, HttpServletResponse response, boolean header) throws IOException {
    	response.setContentType("text/html");
    	PrintWriter out = response.getWriter();
        ResourceBundle messages = ResourceBundle.getBundle("security");
        User user = UserHelper.getUser(request);
    
        // The check passes no record id, so it asks whether the user may view people in general,
        // not one particular person.
        if(!user.can("Person", "View")) {
        	AuthorisationFailAction.display(request, response, true);
        	return;
        }
        
        if(header) {
        	LayoutHelper.headerTitled(out, messages.getString("people.heading"));
            LayoutHelper.menubar(out, user);
            out.println("<div id=\"breadcrumbs\">");
            out.println(Settings.breadcrumbHtml);
            out.println("<a href=\""+Settings.baseUrl+"/administration\">"+messages.getString("administration.heading")+"</a> &gt;");
            out.println(messages.getString("people.heading"));
            out.println("</div>");
            // This content div stays open through the search and add forms and is closed only in
            // the header block at the end of the method.
            out.println("<div id=\"content\" class=\"noprinturls\">");
        } 
        
    	out.println("<h2>"+messages.getString("people.heading")+"</h2>");
    
    	out.println("<p>"+messages.getString("people.description")+"</p>");    	
    	
    	// Messages left in the session under "errors" and "info" are shown above the search box.
    	// PersonAction, for example, sets "errors" before falling back to this page.
    	if(SessionHelper.checkMessage(request, "errors"))
    		out.print("<div class=\"error\"><p><ul>"+SessionHelper.getMessage(request, "errors")+"</ul></div>");
    	
    	if(SessionHelper.checkMessage(request, "info"))
    		out.print("<div class=\"info\">"+SessionHelper.getMessage(request, "info")+"</div>");
    
    	// The keyword defaults to empty, so a first visit with no q parameter runs no query.
    	// getParameter reads q from either the query string or the posted form.
    	String keyword = "";
        if(request.getParameter("q")!=null)
            keyword = request.getParameter("q");
        out.println("<div><form method=\"post\" action=\""+Settings.baseUrl+"/people\" class=\"contentform\" id=\"people_search\">");
        // The keyword is HTML escaped so that quotes or angle brackets typed by the user cannot
        // end the value attribute early.
        out.println("<input type=\"text\" name=\"q\" id=\"q\" value=\""+StringHelper.escapeHtml(keyword)+"\" style=\"width: 90%\"/>");
        out.println("<input type=\"submit\" value=\"Search\"/><br/>");
        out.println("<span class=\"faded\">Enter part of a person's name or department, then select \"Search\".</span>");
        out.println("</form></div>");
        out.println("<script type=\"text/javascript\">");
        out.println("    document.getElementById('q').focus();");
        out.println("</script>");
    
        // An empty keyword only adds spacing. A non-empty one runs the search.
        if(keyword.length()==0) {
        	out.println("<br/><br/>");
        } else {
        	// The keyword is wrapped in % on both sides, for example "smi" becomes "%smi%", and
        	// that same pattern is passed in all four argument slots.
        	List<PersonSearchResult> people = DAOFactory.queryPersonTextSearch("%"+keyword+"%", "%"+keyword+"%", "%"+keyword+"%", "%"+keyword+"%");
	        // An empty result list gives the "no results" notice. A list whose entries all have
	        // empty names instead gives an empty ul, because those entries are skipped only inside
	        // the loop.
	        if(people.size()==0) {
	        	out.print("<div class=\"info\">Your search did not return any results.</div>");
	        } else {	        
		        out.println("<ul id=\"people_search_results\">");
		        for(PersonSearchResult item : people) {
		            // Results with an empty name are skipped because they would produce a link
		            // with no text and a people/ path with no name.
		            if(item.getName().length()==0) continue;
		            // The name is URL escaped for the link path and HTML escaped for the link
		            // text. PersonAction takes the last path segment and unescapes it to find the
		            // person.
		            out.print("<li><a href=\"people/"+StringHelper.urlEscape(item.getName())+"\">"+StringHelper.escapeHtml(item.getName())+"</a> ");
		            out.print("<span class=\"faded\">");
		            out.print(StringHelper.escapeHtml(item.getPosition()));
		            // The comma is printed only when both parts are present. For example, position
		            // "Lecturer" with an empty department prints just "Lecturer".
		            if(item.getPosition().length()>0 && item.getDepartment().length()>0) out.print(", ");
		            out.print(StringHelper.escapeHtml(item.getDepartment()));
		            out.println("</span></li>");
		        }
		        out.println("</ul>");	            
	        }
        }
        
        // Any person_* values in this request are copied into a new Person, so the add form below
        // shows them again instead of starting blank. Fields with no parameter keep whatever
        // Person starts with.
        Person newPerson = new Person();
        if(request.getParameter("person_name")!=null)
        	newPerson.setName(request.getParameter("person_name"));
        if(request.getParameter("person_position")!=null)
        	newPerson.setPosition(request.getParameter("person_position"));
        if(request.getParameter("person_department")!=null)
        	newPerson.setDepartment(request.getParameter("person_department"));
        if(request.getParameter("person_username")!=null)
        	newPerson.setUsername(request.getParameter("person_username"));
        if(request.getParameter("person_email")!=null)
        	newPerson.setEmail(request.getParameter("person_email"));
        
        // **********************
        // Display add person form
        // **********************    
        out.println("<div class=\"noprint\">");
        // The add form posts its fields, under the same person_* names read above, to the
        // person.add action.
        out.println("<form method=\"post\" action=\""+Settings.baseUrl+"/person.add\" class=\"contentform person_form\" id=\"add_person_form\">");
        out.println("<h3>Add person</h3><p>Enter the details of the new person, and press \"Add\". Users without University of Melbourne usernames will");
        out.println("be sent an email with further instructions to allow them to specify their password.</p>");
        out.println("");
        out.println("<label for='person_name' class='firstquestion'>");
        out.println("<span class='question'>"+messages.getString("person.name")+"</span>");
        out.println("<span class='answer'><input type=\"text\" name=\"person_name\" id=\"person_name\" value=\""+StringHelper.escapeHtml(newPerson.getName())+"\">");
        out.println("</span>");
        out.println("</label>");
        out.println("");
        out.println("<label for='person_position'>");
        out.println("<span class='question'>"+messages.getString("person.position")+"</span>");
        out.println("<span class='answer'><input type=\"text\" name=\"person_position\" id=\"person_position\" value=\""+StringHelper.escapeHtml(newPerson.getPosition())+"\">");
        out.println("</span>");
        out.println("</label>");
        out.println("");
        out.println("<label for='person_department'>");
        out.println("<span class='question'>"+messages.getString("person.department")+"</span>");
        out.println("<span class='answer'><input type=\"text\" name=\"person_department\" id=\"person_department\" value=\""+StringHelper.escapeHtml(newPerson.getDepartment())+"\">");
        out.println("</span>");
        out.println("</label>");
        out.println("");
        out.println("<label for='person_email'>");
        out.println("<span class='question'>"+messages.getString("person.email")+"</span>");
        out.println("<span class='answer'><input type=\"text\" name=\"person_email\" id=\"person_email\" value=\""+StringHelper.escapeHtml(newPerson.getEmail())+"\"><br/>");
        out.println("</span>");
        out.println("</label>");
        out.println("");
        out.println("<label for='person_username'>");
        out.println("<span class='question'>"+messages.getString("person.username")+"</span>");
        out.println("<span class='answer'><input type=\"text\" name=\"person_username\" id=\"person_username\" value=\""+StringHelper.escapeHtml(newPerson.getUsername())+"\"><br/>");
        out.println("Must be specified only if the user has a university issued username. Non university users will be sent an email");
        out.println("with information on how to enable their account.");
        out.println("</span>");
        out.println("</label>");
        out.println("");
        out.println("<div class='submit'><input type=\"submit\" value=\"Add person\"/>");
        out.println("</div></form>");
        out.println("</div>");
    	
    	// Closes the content div opened in the header block, then writes the layout footer.
    	if(header) {
    		out.println("</div>");
    		LayoutHelper.footer(out);
    	}
    	
    }
    
}
