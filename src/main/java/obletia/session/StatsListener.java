package obletia.session;

import com.obletia.client.ObletiaFeedback;

/**
 * Receives feedback and measurement results delivered by the service.
 */

public interface StatsListener {

    /**
     * Values come from bundle longs, and getLong returns 0 for an absent key.
     */
    void onPeakReport( long user, long channel, long peak );

    void onFeedback( ObletiaFeedback feedback );

    void onUploadResult( long user, long channel, long peak );

    void onPingResult( long user, long channel, long peak );

    void onDownloadResult( long user, long channel, long peak );
}
