/*
 * Callbacks from the position manager: each chosen smart location, every raw provider fix with its
 * source, and each state or mode report.
 */
package app.location.smart;

import android.location.Location;

import com.obletia.smartposition.SmartLocation;

public interface SmartStateListener
{
	// events
	void onSmartLocation(SmartLocation smartLocation);

	void onSourceLocation(LocationSource source, Location location);

	void onStateChanged(SmartState state, AccuracyMode mode);
}
