/*
 * Callback pair for a location source: readiness after each state message, and each new
 * SmartLocation.
 */
package obletia.session;

import com.obletia.smartposition.SmartLocation;

public interface SmartLocationListener {

    /**
     * Called after each state message, once connectionState has been updated.
     */
    void onReady();

    void onLocation( SmartLocation location );
}
