/*
 * Parses an XML document of validation elements once and indexes each by its field text, then
 * checks submitted values against the rule for their field. A value passes unless its rule's type
 * is string, username or email and the value breaks that type's check. Failures come back as one
 * HTML list item naming the field.
 */
package au.edu.eldevio.validator;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Checks form field values against the rules of a validations document. */

public class Validator {

    private Map<String,Element> rules = new HashMap<String,Element>();

    public Validator(InputStream xml) throws IOException {
        Document document;
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
        } catch (Exception ex) {
            throw new IOException("Could not read validations: "+ex.getMessage());
        }
        NodeList validations = document.getElementsByTagName("validation");
        for (int i = 0; i < validations.getLength(); i++) {
            Element validation = (Element) validations.item(i);
            // A later validation for the same field replaces the earlier one.
            rules.put(text(validation, "field"), validation);
        }
    }

    /** Returns "" when the value passes, otherwise one &lt;li&gt; message. */
    public String checkField(String field, String value) {
        Element rule = rules.get(field);
        if (rule == null) return "";
        if (value == null) value = "";

        // The display name is the text after the first underscore, with underscores turned to
        // spaces: person_email gives email. A name without an underscore is kept whole, since
        // indexOf gives -1 and the substring starts at 0.
        String name = field.substring(field.indexOf('_') + 1).replace('_', ' ');
        String type = text(rule, "type");

        if (type.equals("string")) {
            // A string rule needs numeric min_length and max_length: an absent tag reads as empty
            // text, and parseInt throws on it.
            int min = Integer.parseInt(text(rule, "min_length"));
            int max = Integer.parseInt(text(rule, "max_length"));
            if (value.length() < min || value.length() > max)
                return "<li>The "+name+" must be between "+min+" and "+max+" characters long.</li>";
        } else if (type.equals("username")) {
            if (!value.matches("[A-Za-z][A-Za-z0-9._-]*"))
                return "<li>The "+name+" is not a valid username.</li>";
        } else if (type.equals("email")) {
            if (!value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                return "<li>The "+name+" is not a valid email address.</li>";
        }
        return "";
    }

    private static String text(Element element, String tag) {
        NodeList nodes = element.getElementsByTagName(tag);
        if (nodes.getLength() == 0) return "";
        return nodes.item(0).getTextContent().trim();
    }
}
