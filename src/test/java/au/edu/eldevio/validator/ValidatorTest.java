/*
 * Loads the validations document once through Settings and tests Validator.checkField. checkField
 * returns "" for a passing value and an HTML list item message for a failing one. A document that
 * is not well formed makes the Validator constructor throw IOException.
 */
package au.edu.eldevio.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import au.edu.eldevio.security.Settings;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules of the validations document that Settings holds. */
class ValidatorTest {
    private static Validator validator;

    @BeforeAll
    static void load() throws Exception {
        // loadValidator fills the static Settings.validator, so it must run before that field is
        // read.
        Settings.loadValidator(null);
        validator = Settings.validator;
    }

    @Test
    void stringLengthsAreCheckedAtBothBounds() {
        // Both bounds are inclusive: 2 characters fail, 3 and 128 pass, and 129 fail.
        String message = "<li>The name must be between 3 and 128 characters long.</li>";
        assertEquals(message, validator.checkField("person_name", "Al"));
        assertEquals("", validator.checkField("person_name", "Ann"));
        assertEquals("", validator.checkField("person_name", "a".repeat(128)));
        assertEquals(message, validator.checkField("person_name", "a".repeat(129)));
        // An empty department passes, while an empty email below fails.
        assertEquals("", validator.checkField("person_department", ""));
    }

    @Test
    void usernamesAndEmailAddressesMustBeWellFormed() {
        assertEquals("", validator.checkField("person_username", "jsmith2"));
        assertEquals("<li>The username is not a valid username.</li>", validator.checkField("person_username", "j smith"));
        assertEquals("", validator.checkField("person_email", "ann@acme.example"));
        for (String email : new String[] {"", "ann", "ann@acme", "ann@@acme.example", "an n@acme.example"}) {
            assertEquals("<li>The email is not a valid email address.</li>", validator.checkField("person_email", email), email);
        }
        // A null email gets the same message and throws no exception.
        assertEquals("<li>The email is not a valid email address.</li>", validator.checkField("person_email", null));
    }

    @Test
    void fieldWithoutARuleAlwaysPassesAndABrokenDocumentIsRefused() {
        // A field with no rule returns "" whatever its value.
        assertEquals("", validator.checkField("person_position", "anything at all"));
        // The root element is never closed, so the document cannot be parsed.
        assertThrows(IOException.class, () -> new Validator(new ByteArrayInputStream("<validations>".getBytes())));
    }
}
