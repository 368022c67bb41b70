package app.location.smart.tracking;

import android.location.Location;

import app.location.smart.LocationSource;
import com.obletia.smartposition.SmartLocation;

import app.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps up to 20 recent samples, newest at index 0, plus their accuracy-weighted average.
 * maxAgeMs is compared against sample and average ages in milliseconds.
 */
public final class LocationAverager {
  public final LocationSource source;
  public final SmartLocation[] samples;
  public int count;
  public int maxAgeMs;
  public final SmartLocation average;
  public boolean active;
  public boolean changed;

  public LocationAverager(LocationSource source) {
    this.source = source;
    count = 0;
    samples = new SmartLocation[20];
    maxAgeMs = 0;
    average = new SmartLocation();
    active = false;
    changed = false;
  }

  public final void setActive(boolean activeNew) {
    if (active != activeNew) {
      active = activeNew;

      if (!active && average.isValid()) {
        average.updateTime();
      }

      refreshAverage();
    }
  }

  public final boolean hasAverage() {
    return (average != null) && average.isValid();
  }

  public final boolean consumeChanged() {
    boolean tmp = changed;
    changed = false;
    return tmp;
  }

  public final boolean isUsable() {
    return average.isValid() && !active;
  }

  public final long timeToReview() {
    long ret = Long.MAX_VALUE;

    if (isUsable()) {
      // Milliseconds until the average becomes older than maxAgeMs, floored at 1000.
      ret = maxAgeMs - Math.max(0, average.getAge());
      ret = Math.max(1000, ret);
    }

    return ret;
  }

  public final void refreshAverage() {
    if (isUsable()) {
      refineAverage();
    }
  }

  public final void addSample(Location location) {
    SmartLocation sample = new SmartLocation(location);

    if (sample.isValid()) {
      // Shift existing samples so the newest one sits at index 0.
      for (int i = count - 1; i >= 0; --i) {
        // When the buffer is full, the oldest sample is overwritten.
        if (i != samples.length - 1) {
          samples[i + 1] = samples[i];
        }
      }

      samples[0] = sample;

      // count stops growing at the buffer size.
      if (count < samples.length) {
        count++;
      }
    }

    refineAverage();
  }

  public final void reset() {
    average.reset();
    discardSamples(samples.length);
    changed = true;
  }

  public final void fromJson(JSONObject averageJson) {
    if (averageJson == null) {
      return;
    }

    reset();
    changed = true;
    active = false;

    average.fromJson(averageJson.optJSONObject("ave"));

    count = 0;
    // A copy of the restored average becomes the only sample. It is dropped again if invalid.
    samples[count] = new SmartLocation();
    samples[count++].copyFrom(average);

    if (!average.isValid()) {
      count = 0;
    }
  }

  public final JSONObject toJson() throws JSONException {
    JSONObject ret = new JSONObject();
    JsonUtil.putObject(ret, "ave", average.toJson());
    return ret;
  }

  /**
   * Removes up to discardCount samples from the oldest end, resetting each one, and stops early
   * when none are left.
   */
  public final void discardSamples(int discardCount) {
    for (int i = 0; i < discardCount; ++i) {
      if (count > 0) {
        samples[--count].reset();
      } else {
        break;
      }
    }

    // Also drop invalid samples left at the oldest end.
    while (count > 0) {
      if (samples[count - 1].isValid()) {
        break;
      }

      --count;
    }
  }

  // Averages the samples, each weighted by the inverse of its accuracy.
  public final void recomputeAverage() {
    if (count == 0) {
      return;
    }

    double totalWeight = 0.0;
    double latitude = 0.0;
    double longitude = 0.0;
    double accuracy = 0.0;
    boolean mock = false;
    double altitude = 0.0;

    for (int i = 0; i < count; ++i) {
      if (samples[i].isValid()) {
        // Accuracy below 1 is treated as 1, so a weight never exceeds 1. Example: accuracy 5 gives
        // weight 0.2 and accuracy 20 gives 0.05, so the first sample counts four times as much.
        double weight = 1.0 / Math.max(samples[i].getAccuracy(), 1.0);
        latitude += samples[i].getLatitude() * weight;
        longitude += samples[i].getLongitude() * weight;
        accuracy += samples[i].getAccuracy() * weight;
        altitude += samples[i].getAltitude() * weight;
        mock = mock || samples[i].isMock();
        totalWeight += weight;
      }
    }

    // With no valid sample, the previous average is kept, but changed is still set.
    if (totalWeight != 0.0) {
      // Speed and bearing come from the newest sample and are not averaged.
      double speed = samples[0].getSpeed();
      double bearing = samples[0].getBearing();
      average.setPosition(source, latitude / totalWeight, longitude / totalWeight);
      average.setAccuracy(accuracy / totalWeight);
      average.setSpeed(speed);
      average.setBearing(bearing);
      average.setAltitude(altitude / totalWeight);
      average.setMock(mock);
    }

    changed = true;
  }

  public final void refineAverage() {
    if (active) {
      // Drop stale samples from the oldest end until a fresh one is found.
      int sampleIndex = count - 1;

      // Samples older than maxAgeMs are removed from the oldest end.
      while ((sampleIndex >= 0) && (samples[sampleIndex].getAge() > maxAgeMs)) {
        discardSamples(1);

        --sampleIndex;
      }

      recomputeAverage();

      SmartLocation newSample = samples[0];

      // Drop samples while the newest one disagrees with the average.
      while (true) {
        // The loop stops once only one sample remains.
        if ((count > 1) && average.isValid() && newSample.isValid()) {
          // Distance beyond both accuracy radii. A positive value means the two circles do not
          // overlap.
          double difference =
              average.distanceTo(newSample)
                  - average.getAccuracy()
                  - newSample.getAccuracy();

          if (difference > 0.0) {
            discardSamples(1);
            recomputeAverage();
          } else {
            difference = average.distanceTo(newSample);
            // Even when they overlap, the newest sample must lie within half the larger accuracy.
            // Example: accuracies 10 and 30 allow 15.
            double maxDistance =
                Math.max(average.getAccuracy(), newSample.getAccuracy()) * 0.5;

            if (difference > maxDistance) {
              discardSamples(1);
              recomputeAverage();
            } else {
              break;
            }
          }
        } else {
          break;
        }
      }
    } else {
      // When inactive, an average older than maxAgeMs is cleared. Otherwise its speed is set to
      // zero.
      if (average.isValid()) {
        if (average.getAge() > maxAgeMs) {
          reset();
        } else {
          average.setSpeed(0.0);
          average.setBearing(average.getBearing());
          changed = true;
        }
      }
    }
  }

  @Override
  public final String toString() {
    return LocationAverager.class.getSimpleName()
        + "["
        + "valid="
        + hasAverage()
        + ", active="
        + active
        + ", changed="
        + changed
        + ", samples="
        + count
        + ", time_to_review="
        + (int) timeToReview()
        + "]";
  }
}
