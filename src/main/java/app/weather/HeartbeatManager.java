/*
 * Broadcasts two heartbeat intents through the Context given to the constructor. The keepalive
 * setting is read only once, in the constructor, so a later change to it affects only managers
 * created afterwards.
 */
package app.weather;

import android.content.Context;
import android.content.Intent;

public class HeartbeatManager {
    public Context context;
    public Intent gtalkHeartbeat;
    public Intent mcsHeartbeat;

    public HeartbeatManager(Context context) {
        WeatherPrefs prefs = new WeatherPrefs();
        this.context = context;

	// Both intents stay null unless the v3_keepalive_enabled setting is 1; sendHeartbeats then
	// sends nothing.
	if(prefs.getIntSetting(this.context,"v3_keepalive_enabled") == 1){
            try{
                gtalkHeartbeat = new Intent("com.google.android.intent.action.GTALK_HEARTBEAT");
                mcsHeartbeat = new Intent("com.google.android.intent.action.MCS_HEARTBEAT");
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    public void sendHeartbeats() {
        if (gtalkHeartbeat == null || mcsHeartbeat == null) {
            return;
        }
        context.sendBroadcast(gtalkHeartbeat);
        context.sendBroadcast(mcsHeartbeat);
    }
}
