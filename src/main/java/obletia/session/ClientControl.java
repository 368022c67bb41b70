/*
 * Static entry points that start and stop the client service, hand it a token and schedule its
 * periodic alarm, plus two enums that map measurement and issue kinds to integer codes.
 * startSession initializes and restarts ObletiaClientService, then schedules polling only if the
 * service reports that it started. sendToken runs startSession first, so the token goes to the
 * connector from getConnector only after a start attempt.
 */
package obletia.session;

import android.content.Context;

import com.obletia.client.ObletiaClientService;

public class ClientControl {

    public static void startSession( Context context ) {
        ObletiaClientService.initialize( context );
        ObletiaClientService.restart();
        // Polling every 60000 ms, one minute, is enabled only when the restart left the service
        // running.
        if( ObletiaClientService.isStarted() )
            startPolling( true, 60000 );
    }

    public static void stopSession() {
        ObletiaClientService.stop();
    }

    public static void sendToken( Context context, String token ) {
        startSession( context );
        getConnector().sendToken( token );
    }

    public static ServiceConnector getConnector() {
        return ObletiaClientService.getClient();
    }

    public static void startPolling( boolean enable, int periodMs ) {
        ObletiaClientService.scheduleAlarm( enable, periodMs );
    }

    /**
     * Connection measurement message types.
     */
    public enum MeasurementType {
        MEAS_PING_TIME( 1000 ),
        MEAS_DOWNLOAD( 1001 ),
        MEAS_UPLOAD( 1002 ),
        ;

        public final int code;

        MeasurementType( int code ) {
            this.code = code;
        }

        /**
         * Linear search over the constants. An unknown code returns null; for example,
         * fromInt(1003) gives null.
         */
        public static MeasurementType fromInt( int code ) {
            for( MeasurementType value : MeasurementType.values() ) {
                if( value.toInt() == code )
                    return value;
            }
            return null;
        }

        public final int toInt() {
            return this.code;
        }

        /**
         * Null-safe form: a null type maps to -1, which no constant uses.
         */
        public static int toInt( MeasurementType type ) {
            return ( null != type ) ? type.toInt() : -1;
        }
    }

    /**
     * Connection issue message types.
     */
    public enum ConnectionIssue {
        NETWORK_NO_COVERAGE( 1 ),
        CALL_NO_ACCESS( 2 ),
        CALL_BAD_QUALITY( 3 ),
        CALL_DROPPED( 4 ),
        DATA_NO_ACCESS( 5 ),
        DATA_SLOW_CONNECTION( 6 ),
        DATA_UNSTABLE_CONNECTION( 7 ),
        ;

        public final int code;

        ConnectionIssue( int code ) {
            this.code = code;
        }

        /**
         * Same search as MeasurementType.fromInt; for example, 0 or 8 returns null.
         */
        public static ConnectionIssue fromInt( int code ) {
            for( ConnectionIssue value : ConnectionIssue.values() ) {
                if( value.toInt() == code )
                    return value;
            }
            return null;
        }

        public final int toInt() {
            return this.code;
        }

        /**
         * A null issue maps to -1, outside the 1 to 7 range of the constants.
         */
        public static int toInt( ConnectionIssue issue ) {
            return ( null != issue ) ? issue.toInt() : -1;
        }
    }

};
