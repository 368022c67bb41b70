/*
 * Abstract base for listeners that keep a set of trace events and receive connection issue
 * callbacks.
 */
package obletia.events;

import java.util.HashSet;

import app.valbelor.TraceEvent;

import obletia.session.ClientControl;

public abstract class ClientListenerBase {

    public final HashSet<TraceEvent> events = new HashSet<>();

    public abstract void onConnectionIssue( ClientControl.ConnectionIssue issue );
}
