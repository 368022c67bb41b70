/*
 * Manages a bound connection to ObletiaService over Android Messengers. Requests go out through
 * serviceMessenger, and replies arrive on replyMessenger, whose Handler passes each one to
 * handleIncoming. Start, stop, mode and token calls are stored in requestState first and sent at
 * once only while connecting is true; sendMessage drops them if there is no messenger yet.
 * onServiceConnected then resends the stored values and registers the reply messenger. bind sets
 * bound and calls bindService, and while bound is set a disconnect triggers a rebind.
 * handleIncoming updates connectionState and the static lastLocation, then notifies the listeners.
 */
package obletia.session;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import app.location.smart.AccuracyMode;
import app.location.smart.SmartState;
import app.util.MessageUtil;

import com.obletia.service.ObletiaService;
import com.obletia.smartposition.SmartLocation;

import obletia.events.MessageParser;

import applog.core.Logger;

/**
 * Binds to ObletiaService and keeps the latest requests, so calls made before the connection exists
 * are replayed once it connects.
 */
public class ServiceConnector {

    public final Context context;
    /**
     * Set once by bind and never cleared in this class; while it is true, onServiceDisconnected
     * binds again.
     */
    public boolean bound = false;
    /**
     * Holds the result of Context.bindService, not whether the service is connected yet; cleared
     * on disconnect.
     */
    public boolean connecting = false;
    /**
     * Keeps only the latest value of each request kind, because a newer call overwrites the older
     * one before replay.
     */
    public final PendingRequest requestState = new PendingRequest();
    /**
     * Replaced with a fresh instance on every bindService call, so state reported during an
     * earlier binding is discarded.
     */
    public ConnectionState connectionState = new ConnectionState();
    public SmartLocationListener locationListener = null;
    public StatsListener statsListener = null;
    /**
     * Null until onServiceConnected and again after a disconnect; sendMessage sends nothing while
     * it is null.
     */
    public Messenger serviceMessenger = null;
    public final Messenger replyMessenger;
    public final Handler messageHandler;
    /**
     * Static, so every ServiceConnector shares it; handleIncoming copies each received location
     * into this object.
     */
    public static final SmartLocation lastLocation = new SmartLocation();
    public Context getContext() {
        return context;
    }

    /**
     * Asynchronous connect / disconnect state holder.
     */
    public class PendingRequest {

        /**
         * A Boolean so that null can mean no start or stop call yet. On connect, true replays code
         * 1 and false replays code 2.
         */
        public Boolean connected = null;

        public String token = null;

        public AccuracyMode mode = null;
    }

    /**
     * ObletiaService state holder.
     */
    public class ConnectionState {

        public SmartState state = null;

        public AccuracyMode mode = null;

        public boolean active = false;
    }

    public ServiceConnector( Context context ) {
        this.context = context;

        // The no-argument Handler uses the creating thread's Looper, so the connector must be
        // built on a thread that has one, and incoming messages are handled there.
        this.messageHandler = new Handler() {
            @Override public void handleMessage( Message msg ) {
                handleIncoming( ServiceConnector.this, msg );
            }
        };

        // Sent as replyTo in the register message, which is how service replies reach
        // messageHandler.
        this.replyMessenger = new Messenger( messageHandler );
    }

    /**
     * Internal service connection callbacks.
     */
    public final ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected( ComponentName componentName, IBinder iBinder ) {
            Logger.debug( "Service connected" );

            serviceMessenger = new Messenger( iBinder );

            // Replay pending API calls
            if( null != requestState.connected ) {
                // Replay order is start or stop, then mode, then token, and the register message
                // is always sent last.
                if( requestState.connected )
                    sendMessage( MessageUtil.createMessage( 1 ) );
                else
                    sendMessage( MessageUtil.createMessage( 2 ) );
            }

            if( null != requestState.mode )
                sendMessage( MessageParser.modeMessage( requestState.mode ) );

            if ( null != requestState.token )
                sendMessage( MessageParser.tokenMessage( requestState.token ) );

            // Toggle messaging mode
            sendMessage( MessageParser.toggleMessage( replyMessenger, true ) );
        }

        @Override
        public void onServiceDisconnected( ComponentName componentName) {
            Logger.debug( "Service disconnected" );
            // Cleared so that later notify and send calls only store their values until the next
            // connection replays them.
            connecting = false;

            serviceMessenger = null;

            // A disconnect while bound starts a new bind attempt, which replays the stored
            // requests when it succeeds.
            if( bound )
                bindService();
        }
    };

    /**
     * Start / stop requests; kept and replayed once the service connects.
     */

    public void notifyStarted() {
        // Stored first so it can be replayed; when connecting is false, it goes out only on the
        // next onServiceConnected.
        requestState.connected = true;

        if( !connecting )
            return;

        sendMessage( MessageUtil.createMessage( 1 ) );
    }

    public void notifyStopped() {
        requestState.connected = false;

        if( !connecting )
            return;

        sendMessage( MessageUtil.createMessage( 2 ) );
    }

    public void sendMode( AccuracyMode mode ) {
        // Same store-then-send pattern as notifyStarted, using modeMessage with code 101.
        requestState.mode = mode;

        if( !connecting )
            return;

        sendMessage( MessageParser.modeMessage( mode ) );
    }

    public void bind() {
        // Repeated calls are ignored, so each instance requests only one binding through this
        // path.
        if( bound )
            return;

        Logger.debug("Service bind");

        bound = true;
        bindService();
    }

    public void sendToken( String token ) {
        // Stored for replay like the other requests, then sent as code 1001 if a binding is in
        // progress.
        requestState.token = token;

        if( !connecting )
            return;

        sendMessage( MessageParser.tokenMessage( token ) );
    }

    /**
     * Sends a control message to the bound service.
     * @param msg Message
     * @return true if the message was sent
     */

    public final boolean sendMessage( Message msg ) {
        boolean sent = false;

        // Reports false while disconnected; values kept in requestState still reach the service on
        // replay.
        if( null == serviceMessenger )
            return sent;

        // A null message is skipped and also reports false.
        if( null != msg ) {
            try {
                serviceMessenger.send( msg );

                sent = true;
            }
            catch( RemoteException e ) {
                // The RemoteException is logged and swallowed, so the caller only sees a false
                // result.
                Logger.error( "Exception: %s", e.getMessage() );
            }
        }
        return sent;
    }

    public final void bindService() {
        try {
            Intent serviceIntent = new Intent( context, ObletiaService.class );
            serviceIntent.setData( Uri.parse("hivexclient://" + Integer.toHexString( this.hashCode() ) ) );

            // bindService returns whether the bind was started; BIND_AUTO_CREATE creates the
            // service if it is not running.
            connecting = context.bindService( serviceIntent, connection, Context.BIND_AUTO_CREATE );
            connectionState = new ConnectionState();
        }
        catch( RuntimeException e ) {
            // If binding throws, connecting and connectionState keep their previous values.
            Logger.error( "Exception: %s", e.getMessage() );
        }
    }

    /**
     * Dispatches incoming service messages to the listeners.
     */
    public static void handleIncoming( ServiceConnector client, Message msg ) {
        // A new parser wraps each message. Every branch guards against a null msg, directly or
        // through isFeedbackMessage, so null is ignored.
        MessageParser messageParser = new MessageParser();
        messageParser.message = msg;

        if( ( null != msg ) && ( msg.what == 102 ) ) {

            // The state key written by stateMessage is read here directly, because MessageParser
            // has no getter for it.
            client.connectionState.state = SmartState.fromInt( messageParser.message.getData().getInt( "state" ) );
            client.connectionState.mode = messageParser.getMode();
            // For example, a reported OFF state gives active false, and any other state gives
            // true.
            client.connectionState.active = ( client.connectionState.state != SmartState.OFF );

            // onReady fires after every state message, once connectionState has been updated.
            if( null != client.locationListener )
                client.locationListener.onReady();
        }
        else if( ( null != msg ) && ( msg.what == 103 ) ) {
            // The shared lastLocation is updated before the listener runs, so it is already
            // current inside onLocation.
            lastLocation.copyFrom( messageParser.getLocation() );

            if( null != client.locationListener )
                client.locationListener.onLocation( messageParser.getLocation() );
        }
        else if( messageParser.isFeedbackMessage() ) {

            if( null != client.statsListener )
                client.statsListener.onFeedback( messageParser.getFeedback() );
        }
        else if( ( null != msg ) && ( msg.what == 304 ) ) {

            if( null != client.statsListener )
                client.statsListener.onPingResult( messageParser.getUser(), messageParser.getChannel(), messageParser.getPeak() );
        }
        else if( ( null != msg ) && ( msg.what == 305 ) ) {

            if( null != client.statsListener )
                client.statsListener.onPeakReport( messageParser.getUser(), messageParser.getChannel(), messageParser.getPeak() );
        }
        else if( ( null != msg ) && ( msg.what == 306 ) ) {

            if( null != client.statsListener )
                client.statsListener.onUploadResult( messageParser.getUser(), messageParser.getChannel(), messageParser.getPeak() );
        }
        else if( ( null != msg ) && ( msg.what == 307 ) ) {

            if( null != client.statsListener )
                client.statsListener.onDownloadResult( messageParser.getUser(), messageParser.getChannel(), messageParser.getPeak() );
        }
    }

}
