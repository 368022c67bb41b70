/*
 * Ties a dwell period to one SmartLocation, counting total time and, while confirm is open,
 * confirmed time. accumulate advances both only while the location is valid. attachLocation resets
 * the tracker and, for a valid location, copies it in and marks the tracker in use. startConfirm
 * and stopConfirm open and close the confirm window. isConfirmed, isReadyToConfirm, timeToReview
 * and updateConfirmState accumulate before comparing against totalLimit and confirmLimit. changed
 * marks updates for consumeChanged, and toJson/fromJson save the location together with the
 * totals.
 */
package app.location.smart.tracking;

import com.obletia.smartposition.SmartLocation;

import app.util.JsonUtil;
import app.util.TimeUtil;
import timber.log.Timber;

import org.json.JSONObject;

public final class DwellTracker {
  public final SmartLocation location;
  public long lastUpdate;
  public long totalTime;
  public long totalLimit;
  public long confirmedTime;
  public long confirmLimit;
  public boolean confirmStarted;
  public boolean changed;
  public boolean inUse;

  public DwellTracker() {
    totalLimit = Long.MAX_VALUE;
    confirmLimit = Long.MAX_VALUE;

    location = new SmartLocation();
    lastUpdate = TimeUtil.uptimeMillis();
    totalTime = 0;
    confirmedTime = 0;
    confirmStarted = false;
    changed = false;
    inUse = false;
  }

  public final boolean isConfirmed() {
    if (!hasValidLocation()) {
      return false;
    }

    // Accumulates first so the comparison uses time up to now.
    accumulate();

    return confirmedTime >= confirmLimit;
  }

  public final boolean isReadyToConfirm() {
    if (!hasValidLocation()) {
      return false;
    }

    accumulate();

    // True while the time left in the total budget covers the confirm time still needed. For
    // example, totalLimit 600000 and totalTime 200000 leave 400000, and confirmLimit 300000 with
    // confirmedTime 0 needs 300000, so the result is true.
    return totalLimit - totalTime >= confirmLimit - confirmedTime;
  }

  public final boolean hasValidLocation() {
    return (location != null) && location.isValid();
  }

  public final boolean consumeChanged() {
    boolean tmp = changed;
    changed = false;
    return tmp;
  }

  public final boolean isActive() {
    return hasValidLocation() && inUse;
  }

  public final long timeToReview() {
    // Long.MAX_VALUE is the result when the tracker is not active, meaning nothing is due.
    long ret = Long.MAX_VALUE;

    if (isActive()) {
      accumulate();

      // The limit that is reached first decides: 400000 ms left on total and 300000 ms on confirm
      // gives 300000.
      ret = Math.min(totalLimit - totalTime, confirmLimit - confirmedTime);
      // An overdue limit gives a negative value, which is floored to 1000 ms: -5000 becomes 1000.
      ret = Math.max(1000, ret);
    }

    return ret;
  }

  public final void updateConfirmState() {
    boolean newConfirmed = false;

    if (isActive()) {
      if (hasValidLocation()) {
        accumulate();

        // Reaching either limit only marks the tracker changed; no other field is altered here.
        if ((totalTime >= totalLimit) || (confirmedTime >= confirmLimit)) {
          newConfirmed = true;
        }
      }

      if (newConfirmed) {
        changed = true;
      }
    }
  }

  public final void reset() {
    // The location is cleared as well, so hasValidLocation is false until a new location is
    // attached; inUse is left as it was.
    location.reset();

    lastUpdate = TimeUtil.uptimeMillis();
    totalTime = 0;
    confirmedTime = 0;
    confirmStarted = false;
    changed = true;
  }

  public final void startConfirm() {
    // Accumulating before the state flips counts the time up to now under the old confirm state.
    accumulate();

    if (hasValidLocation()) {
      // Before any confirmed time exists, total restarts at now, so it counts from the first
      // confirm start. With confirmedTime 0 and totalTime 50000, totalTime becomes 0; a resumed
      // confirm keeps its totals.
      if (confirmedTime == 0) {
        lastUpdate = TimeUtil.uptimeMillis();
        totalTime = 0;
      }

      confirmStarted = true;
      changed = true;
    }
  }

  public final void stopConfirm() {
    accumulate();

    if (hasValidLocation()) {
      confirmStarted = false;
      changed = true;
    }
  }

  public final JSONObject toJson() {
    JSONObject ret = null;

    try {
      ret = new JSONObject();
      // base is always written, but the totals only for a valid location, matching fromJson, which
      // reads them only in that case.
      JsonUtil.putObject(ret, "base", location.toJson());

      if (location.isValid()) {
        accumulate();

        JsonUtil.putLong(ret, "total", totalTime);
        JsonUtil.putLong(ret, "confirmed", confirmedTime);
        JsonUtil.putBoolean(ret, "confirm_start", confirmStarted);
      }
    } catch (Exception e) {
      Timber.e("Exception: %s", e.getMessage());
    }

    return ret;
  }

  @Override
  public final String toString() {
    // Printing accumulates, and timeToReview may accumulate again.
    accumulate();

    return DwellTracker.class.getSimpleName()
        + "["
        + "valid="
        + hasValidLocation()
        + ", in_use="
        + inUse
        + ", changed="
        + changed
        + ", total="
        + totalTime
        + ", confirmed="
        + confirmedTime
        + ", confirmed_open="
        + confirmStarted
        + ", time_to_review="
        + timeToReview()
        + "]";
  }

  public final void attachLocation(SmartLocation dwellLocation) {
    // reset runs even for an invalid location, leaving the location cleared so isActive is false.
    reset();

    if (dwellLocation.isValid()) {
      inUse = true;
      location.copyFrom(dwellLocation);
      changed = true;
    }
  }

  public final void fromJson(JSONObject addressJson) {
    if (addressJson == null) {
      return;
    }

    changed = true;
    // A restored tracker starts out of use, so isActive and timeToReview treat it as idle.
    inUse = false;
    location.fromJson(addressJson.optJSONObject("base"));

    if (location.isValid()) {
      totalTime = addressJson.optLong("total", 0);
      confirmedTime = addressJson.optLong("confirmed", 0);
      confirmStarted = addressJson.optBoolean("confirm_start", false);
      // lastUpdate restarts at now, so the time between saving and restoring is not counted.
      lastUpdate = TimeUtil.uptimeMillis();
    }
  }

  // Adds the time elapsed since the last update to the running totals.
  public final void accumulate() {
    // Without a valid location, neither the totals nor lastUpdate move.
    if (hasValidLocation()) {
      long now = TimeUtil.uptimeMillis();

      if (confirmStarted) {
        confirmedTime += Math.max(0, now - lastUpdate);
      }

      totalTime += Math.max(0, now - lastUpdate);
      lastUpdate = now;
    }
  }
}
