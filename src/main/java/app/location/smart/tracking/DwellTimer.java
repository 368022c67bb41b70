/*
 * Tracks two running durations: the total time and the time while a confirm phase is open. Each
 * call to accumulate adds the gap since lastTick to both. activate and reset restart both totals
 * from zero, and toJson and toString call accumulate first so the values they report are current.
 * changed is a dirty flag that the mutators set and consumeChanged reads and clears, and
 * toJson/fromJson save and restore the totals and the confirm flag.
 */
package app.location.smart.tracking;

import app.util.JsonUtil;
import app.util.TimeUtil;
import timber.log.Timber;

import org.json.JSONObject;

public final class DwellTimer {
  public long lastTick;
  public long totalTime;
  public long totalLimit;
  public long confirmedTime;
  public long confirmLimit;
  public boolean confirmStarted;
  public boolean changed;
  public boolean inUse;

  public DwellTimer() {
    totalLimit = Long.MAX_VALUE;
    confirmLimit = Long.MAX_VALUE;

    lastTick = TimeUtil.uptimeMillis();
    totalTime = 0;
    confirmedTime = 0;
    confirmStarted = false;
    changed = false;
    inUse = false;
  }

  public final void activate() {
    // reset clears the totals and sets changed but never touches inUse, so activate sets inUse
    // itself afterwards.
    reset();
    inUse = true;
    changed = true;
  }

  public final void reset() {
    lastTick = TimeUtil.uptimeMillis();
    totalTime = 0;
    confirmedTime = 0;
    confirmStarted = false;
    changed = true;
  }

  public final boolean isInUse() {
    if (inUse) {
      return true;
    }

    return false;
  }

  // Adds the time elapsed since the last tick to the running totals.
  public final void accumulate() {
    long now = TimeUtil.uptimeMillis();

    if (confirmStarted) {
      // Math.max(0, …) stops a clock reading below lastTick from removing time: with lastTick 5000
      // and now 4900, nothing is added.
      confirmedTime += Math.max(0, now - lastTick);
    }

    totalTime += Math.max(0, now - lastTick);
    // Moving lastTick forward means the next call counts only new time; without it, each call
    // would add the whole gap since the start again.
    lastTick = now;
  }

  public final JSONObject toJson() {
    // Accumulating first makes the saved totals include the time up to this call.
    accumulate();

    JSONObject ret = null;

    try {
      ret = new JSONObject();
      JsonUtil.putLong(ret, "total", totalTime);
      JsonUtil.putLong(ret, "confirmed", confirmedTime);
      JsonUtil.putBoolean(ret, "confirm_start", confirmStarted);
    } catch (Exception e) {
      Timber.e("Exception: %s", e.getMessage());
    }

    // If a put throws, the object built so far is returned, or null if creating it failed.
    return ret;
  }

  /**
   * Reports whether anything changed since the previous call and clears the flag, so each change
   * is seen once.
   */
  public final boolean consumeChanged() {
    boolean tmp = changed;
    changed = false;
    return tmp;
  }

  /**
   * Mirror of toJson; lastTick restarts at now, so the time between saving and restoring is not
   * counted.
   */
  public final void fromJson(JSONObject json) {
    if (json == null) {
      return;
    }

    // Missing keys default to 0 and false, so an empty object restarts the timer at zero with
    // confirm closed.
    totalTime = json.optLong("total", 0);
    confirmedTime = json.optLong("confirmed", 0);
    confirmStarted = json.optBoolean("confirm_start", false);
    lastTick = TimeUtil.uptimeMillis();
    changed = true;
  }

  @Override
  public final String toString() {
    // Printing accumulates as a side effect, advancing lastTick.
    accumulate();

    return DwellTimer.class.getSimpleName()
        + "["
        + "valid="
        + true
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
        + "]";
  }
}
