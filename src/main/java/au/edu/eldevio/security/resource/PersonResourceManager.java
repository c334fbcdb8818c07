/*
 * Exposes person records as Resource objects for the permission system, under type "Person" with
 * five actions. Lookups go through DAOFactory, and each hit becomes a PersonResource carrying the
 * id as its uid, plus the name.
 */
package au.edu.eldevio.security.resource;

import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.Person;
import au.edu.eldevio.security.dao.PersonSearchResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PersonResourceManager extends ResourceManager {
  private static String[] actions = {"ManageRoles", "View", "Add", "Update", "Delete"};

  public String[] getActions() {
    return actions;
  }

  @Override
  public String getResourceType() {
    return "Person";
  }

  @Override
  public long count() throws IOException {
    return DAOFactory.getPersonFactory().countAll();
  }

  @Override
  public List<Resource> find(String keywords) throws IOException {
    // Keywords are wrapped in percent signs, so "ann" becomes "%ann%", and the same pattern fills
    // all four search arguments; getAll passes an empty string, giving "%%".
    String pattern = "%" + keywords + "%";
    List<Resource> resources = new ArrayList<>();
    for (PersonSearchResult person : DAOFactory.queryPersonTextSearch(pattern, pattern, pattern, pattern)) {
      resources.add(resource(person.getId(), person.getName()));
    }
    return resources;
  }

  @Override
  public List<Resource> getAll() throws IOException {
    return find("");
  }

  @Override
  public Resource get(String uid) throws IOException {
    // A non-numeric uid makes parseLong throw NumberFormatException; an unknown id yields null.
    Person person = DAOFactory.getPersonFactory().get(Long.parseLong(uid));
    return person == null ? null : resource(person.getId(), person.getName());
  }

  private static PersonResource resource(long id, String name) {
    PersonResource resource = new PersonResource();
    resource.setUid(String.valueOf(id));
    resource.setName(name);
    return resource;
  }
}
