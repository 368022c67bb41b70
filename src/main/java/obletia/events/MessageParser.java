/*
 * Wraps an Android Message to read typed values from its data bundle, and offers static factories
 * that build the messages exchanged with the service. The message field must be set before any
 * getter is called, because only isFeedbackMessage checks it for null. Each factory creates its
 * message through MessageUtil with a fixed what code and writes the same bundle keys the getters
 * read. For example, statsMessage stores user, channel and peak, which getUser, getChannel and
 * getPeak return.
 */
package obletia.events;

import android.os.Message;
import android.os.Messenger;

import app.location.smart.AccuracyMode;
import app.location.smart.SmartState;
import app.util.MessageUtil;

import com.obletia.client.ObletiaFeedback;
import com.obletia.smartposition.SmartLocation;

public final class MessageParser {

    /**
     * Callers assign this before reading; every getter except isFeedbackMessage dereferences it
     * without a check.
     */
    public Message message;

    public MessageParser() {
        this.message = null;
    }

    public final boolean isFeedbackMessage() {

        // True only for a non-null message whose what is 201, the code that feedbackMessage
        // produces.
        return ( null != message ) && ( message.what == 201 );
    }

    public final AccuracyMode getMode() {
        // Reads the int stored under "mode" by modeMessage or stateMessage and maps it back
        // through AccuracyMode.fromInt.
        return AccuracyMode.fromInt( message.getData().getInt( "mode" ) );
    }

    public final SmartLocation getLocation() {
        // The SmartLocation loader must be in place before getParcelable, or the bundle cannot
        // rebuild the parcelled location.
        message.getData().setClassLoader( SmartLocation.class.getClassLoader() );
        return message.getData().getParcelable( "smartlocation" );
    }

    public final ObletiaFeedback getFeedback() {
        // The class loader is set before reading so the bundle can unparcel ObletiaFeedback.
        message.getData().setClassLoader( ObletiaFeedback.class.getClassLoader() );
        return message.getData().getParcelable( "feedback" );
    }

    public final long getUser() {
        // Bundle.getLong returns 0 when the key is absent, so a message without stats yields 0
        // rather than failing.
        return message.getData().getLong( "user" );
    }

    public final long getChannel() {
        return message.getData().getLong( "channel" );
    }

    public final long getPeak() {
        return message.getData().getLong( "peak" );
    }

    /**
     * Passing true gives code 3 and false gives code 4. replyTo carries the messenger on which
     * replies are delivered.
     */
    public static Message toggleMessage( Messenger replyTo, boolean register ) {
        Message msg;

        if( register )
            msg = MessageUtil.createMessage( 3 );
        else
            msg = MessageUtil.createMessage( 4 );

        msg.replyTo = replyTo;

        return msg;
    }

    public static Message modeMessage( AccuracyMode mode ) {
        Message msg = MessageUtil.createMessage( 101 );
        msg.getData().putInt( "mode", mode.mValue );

        return msg;
    }

    public static Message stateMessage( SmartState state, AccuracyMode mode ) {

        Message msg = MessageUtil.createMessage( 102 );
        msg.getData().putInt( "state", state.mValue );
        msg.getData().putInt( "mode", mode.mValue );

        return msg;
    }

    public static Message locationMessage( SmartLocation location ) {

        Message msg = MessageUtil.createMessage( 103 );
        msg.getData().putParcelable( "smartlocation", location );

        return msg;
    }

    public static Message feedbackMessage( ObletiaFeedback feedback ) {

        Message msg = MessageUtil.createMessage( 201 );
        msg.getData().putParcelable( "feedback", feedback );

        return msg;
    }

    /**
     * Unlike the other factories, the what code comes from the caller, so one builder serves every
     * stats message type.
     */
    public static Message statsMessage( int msgType, long user, long channel, long peak ) {

        Message msg = MessageUtil.createMessage( msgType );

        msg.getData().putLong( "user", user );
        msg.getData().putLong( "channel", channel );
        msg.getData().putLong( "peak", peak );

        return msg;
    }

    public static Message tokenMessage( String token ) {

        Message msg = MessageUtil.createMessage( 1001 );
        msg.getData().putString( "token", token );

        return msg;
    }
}
