/*
 * Holds one SmartLocation that waits to be confirmed or dropped. update copies a valid fix in, or
 * clears the stored location when the fix is invalid. While the location is valid and the tracker
 * is inactive it is waiting, and checkTimeout clears it once its age reaches timeoutMs. setActive
 * calls updateTime on the location when switching to inactive and then checks the timeout.
 * toJson/fromJson persist only the location.
 */
package app.location.smart.tracking;

import com.obletia.smartposition.SmartLocation;

import org.json.JSONException;
import org.json.JSONObject;

public final class SingleLocationTracker {
  public int timeoutMs;
  public final SmartLocation location;
  public boolean active;
  public boolean changed;

  public SingleLocationTracker() {
    // With timeoutMs 0, a waiting location is cleared at the first checkTimeout, since any age
    // satisfies age >= 0.
    timeoutMs = 0;
    location = new SmartLocation();
    active = false;
    changed = false;
  }

  public final void setActive(boolean activeNew) {
    if (active != activeNew) {
      active = activeNew;

      // Only a switch to inactive with a valid location calls updateTime.
      if (!active && location.isValid()) {
        location.updateTime();
      }

      // This runs on both transitions; after activation isWaiting is false, so nothing times out.
      checkTimeout();
    }
  }

  public final boolean consumeChanged() {
    boolean tmp = changed;
    changed = false;
    return tmp;
  }

  public final JSONObject toJson() throws JSONException {
    return location.toJson();
  }

  /**
   * The restored location waits inactive until a source confirms it or it times out.
   */
  public final void fromJson(JSONObject json) {
    location.fromJson(json);
    // Restored as inactive, so a valid restored location starts waiting.
    active = false;
    changed = true;
  }

  public final boolean hasLocation() {
    return (location != null) && location.isValid();
  }

  public final boolean isWaiting() {
    return location.isValid() && !active;
  }

  public final long timeToReview() {
    long ret = Long.MAX_VALUE;

    if (isWaiting()) {
      // For example, timeoutMs 30000 and age 12000 give 18000; an age past the timeout gives a
      // negative value, which is floored to 1000.
      ret = timeoutMs - Math.max(0, location.getAge());
      ret = Math.max(1000, ret);
    }

    return ret;
  }

  public final void checkTimeout() {
    boolean isTimedOut = false;

    if (isWaiting()) {
      // A negative age counts as 0.
      long age = Math.max(0, location.getAge());

      if (age >= timeoutMs) {
        isTimedOut = true;
      }
    }

    if (isTimedOut) {
      finish();
    }
  }

  public final void finish() {
    location.reset();
    changed = true;
  }

  @Override
  public final String toString() {
    return SingleLocationTracker.class.getSimpleName()
        + "["
        + "valid="
        + hasLocation()
        + ", active="
        + active
        + ", changed="
        + changed
        + ", time_to_review="
        + (int) timeToReview()
        + "]";
  }

  public final void update(SmartLocation loc) {
    // An invalid fix clears the stored location through finish rather than leaving the old one.
    if (loc.isValid()) {
      location.copyFrom(loc);
      changed = true;
    } else {
      finish();
    }
  }
}
