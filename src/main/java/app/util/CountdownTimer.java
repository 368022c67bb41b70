package app.util;

import android.os.Handler;

/**
 * Utility wrapper to handle delayed callbacks.
 */
public abstract class CountdownTimer {

  public final Handler handler;
  public final Runnable tickRunnable;

  public long duration;
  public long startTime;
  public boolean active;

  /**
   * Create new.
   *
   * @param duration long the default duration
   */
  public CountdownTimer(final long duration) {
    // this() sets the handler and the fields before the duration is applied.
    this();
    this.setDuration(duration);
  }

  /**
   * Create new.
   */
  public CountdownTimer() {
    active = false;
    startTime = 0;
    duration = 0;
    // The Handler binds to the constructing thread's Looper. Construct the timer on a thread that
    // has one; onFinish runs there.
    handler = new Handler();
    tickRunnable = new Runnable() {
      @Override
      public void run() {
        // A tick already queued when stop ran does nothing, since active is then false.
        if (active) {
          finish();
        }
      }
    };
  }

  /**
   * Handles callback on finished.
   */
  public abstract void onFinish();

  @Override
  public String toString() {
    long passed = 0;
    long left = 0;
    if (active) {
      passed = Math.max(0, TimeUtil.uptimeMillis() - startTime);
      left = getRemaining();
    }
    return getClass().getSimpleName()
        + "[active=" + active
        + ", duration=" + duration
        + ", done=" + passed
        + ", left=" + left
        + "]";
  }

  /**
   * Sets the duration of the timer in msec.
   *
   * @param value the duration value, limited to >= 0
   */
  public final void setDuration(final long value) {
    this.duration = Math.max(0, value);
  }

  /**
   * Returns amount of time until callback.
   *
   * @return msec
   */
  public final long getRemaining() {
    if (!active) {
      return 0;
    }
    // Uses uptime, the same clock postDelayed counts on.
    long left = duration - (TimeUtil.uptimeMillis() - startTime);
    return Math.max(0, left);
  }

  /**
   * Starts the timer. When finished, calls onFinish.
   */
  public final void start() {
    // Stopping first removes any pending tick, so a restart never leaves two callbacks.
    this.stop();
    this.active = true;
    this.startTime = TimeUtil.uptimeMillis();
    this.handler.postDelayed(tickRunnable, duration);
  }

  /**
   * Starts the timer with some duration. Sets the duration first.
   *
   * @param duration long ms
   */
  public final void startWithDuration(final long duration) {
    setDuration(duration);
    start();
  }

  /**
   * Stops the timer, will not call onFinish.
   */
  public final void stop() {
    if (this.active) {
      this.active = false;
      this.startTime = 0;
      this.handler.removeCallbacks(tickRunnable);
    }
  }

  /**
   * Stops the timer, calls onFinish.
   */
  public final void finish() {
    // stop runs before onFinish, so onFinish may call start again.
    this.stop();
    this.onFinish();
  }
}
