/*
 * Tracks failed sign-in attempts per key in stored Throttle records and decides when that key is
 * locked out. signinFailed creates or bumps the record, isThrottled reads it and removes an
 * expired lockout, and signinSuccess deletes it. All periods are in milliseconds and are compared
 * with the record's update time, which marks the first failure of the current window.
 */
package au.edu.eldevio.security.model;

import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.Throttle;

import java.io.IOException;
import java.util.Date;
import java.util.List;

public class ThrottleHelper {
  public static final long LOCKOUT_PERIOD = 1000 * 60 * 7; // 7 minutes

  public static final long ATTEMPT_PERIOD = 1000 * 60 * 3; // 3 minutes

  public static final long MAXIMUM_ATTEMPTS = 4;

  /** Checks whether this key is currently locked out. */
  public static boolean isThrottled(String key) throws IOException {
    List<Throttle> throttles = DAOFactory.getThrottleFactory().getByKeyValue(key, 0, 1);

    if (throttles.size() == 0) {
      return false;
    }

    // Only the first record returned for the key is consulted. With four failures inside three
    // minutes of the first, a record updated at time t stays locked until t plus ten minutes
    // (420000 plus 180000 ms).
    Throttle throttle = throttles.get(0);

    // Throttled
    if (throttle.getAttempts() >= MAXIMUM_ATTEMPTS
        && throttle.getUpdateTime().getTime()
            > new Date().getTime() - LOCKOUT_PERIOD - ATTEMPT_PERIOD) {
      return true;

      // Not throttled, so remove throttle because it has expired.
    } else if (throttle.getAttempts() >= MAXIMUM_ATTEMPTS
        && throttle.getUpdateTime().getTime()
            < new Date().getTime() - LOCKOUT_PERIOD - ATTEMPT_PERIOD) {
      DAOFactory.getThrottleFactory().deleteByKeyValue(key);
    }

    return false;
  }

  public static void signinFailed(String key) throws IOException {
    Throttle throttle = null;
    List<Throttle> throttles = DAOFactory.getThrottleFactory().getByKeyValue(key, 0, 1);
    if (throttles.size() == 0) {
      throttle = new Throttle();
      throttle.setKeyValue(key);
      throttle.setAttempts(1);
      throttle.setUpdateTime(new Date());
      DAOFactory.getThrottleFactory().insert(throttle);
    } else if (throttles.get(0).getUpdateTime().getTime() + ATTEMPT_PERIOD < new Date().getTime()) {
      throttle = throttles.get(0);
      throttle.setAttempts(1);
      throttle.setUpdateTime(new Date());
      DAOFactory.getThrottleFactory().update(throttle);
    } else {
      // Within the window the update time is left alone, so the window stays anchored to its first
      // failure.
      throttle = throttles.get(0);
      throttle.setAttempts(throttle.getAttempts() + 1);
      DAOFactory.getThrottleFactory().update(throttle);
    }
  }

  public static void signinSuccess(String key) throws IOException {
    DAOFactory.getThrottleFactory().deleteByKeyValue(key);
  }
}
