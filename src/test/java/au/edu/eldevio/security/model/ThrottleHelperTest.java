/*
 * Tests ThrottleHelper's stored failure counts directly, without HTTP, through the shared
 * database. Instead of waiting, a test moves a key's record back in time through the DAO. Each
 * test uses its own key so their records do not mix.
 */
package au.edu.eldevio.security.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import au.edu.eldevio.security.TestApp;
import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.Throttle;

import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ThrottleHelperTest {

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
    }

    private static void fail(String key, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            ThrottleHelper.signinFailed(key);
        }
    }

    /** Moves the key's record back in time by that many milliseconds. */
    private static void age(String key, long milliseconds) throws Exception {
        Throttle throttle = DAOFactory.getThrottleFactory().getByKeyValue(key, 0, 1).get(0);
        // Moving the stored update time back makes the helper see the last failure as that many
        // milliseconds old.
        throttle.setUpdateTime(new Date(throttle.getUpdateTime().getTime() - milliseconds));
        DAOFactory.getThrottleFactory().update(throttle);
    }

    @Test
    void lockoutStartsAtTheMaximumAttemptsAndEndsAfterItsPeriod() throws Exception {
        // With these calls the fourth failure is the first that throttles.
        fail("lock", 3);
        assertFalse(ThrottleHelper.isThrottled("lock"));
        fail("lock", 1);
        assertTrue(ThrottleHelper.isThrottled("lock"));
        // The record is aged past both periods plus a one second margin, so both windows have
        // certainly passed.
        age("lock", ThrottleHelper.LOCKOUT_PERIOD + ThrottleHelper.ATTEMPT_PERIOD + 1000);
        assertFalse(ThrottleHelper.isThrottled("lock"));
        // Once the lockout has run out, asking isThrottled has removed the record.
        assertTrue(DAOFactory.getThrottleFactory().getByKeyValue("lock", 0, 1).isEmpty());
    }

    @Test
    void failuresFurtherApartThanTheAttemptPeriodCountAgainFromOne() throws Exception {
        fail("slow", 3);
        age("slow", ThrottleHelper.ATTEMPT_PERIOD + 1000);
        fail("slow", 1);
        // After the attempt period the count starts again at 1 instead of going on to 4.
        assertEquals(1, DAOFactory.getThrottleFactory().getByKeyValue("slow", 0, 1).get(0).getAttempts());
        assertFalse(ThrottleHelper.isThrottled("slow"));
    }

    @Test
    void successClearsTheFailures() throws Exception {
        fail("good", 3);
        ThrottleHelper.signinSuccess("good");
        fail("good", 1);
        assertFalse(ThrottleHelper.isThrottled("good"));
        // signinSuccess cleared the three failures, so the next failure is counted as 1.
        assertEquals(1, DAOFactory.getThrottleFactory().getByKeyValue("good", 0, 1).get(0).getAttempts());
    }
}
