/*
 * Watches wifi for subclasses. Both broadcast receivers only post a check to the handler. The
 * connectivity check tracks whether the active network is a connected wifi network and starts or
 * stops a one-second traffic timer. Each timer tick diffs the TrafficStats totals to classify data
 * activity and reports it, along with the WifiManager, to the abstract callbacks. The constructor
 * only creates the receivers; enabled must be true for ticks to do any work.
 */
package app.netmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;

import app.util.CountdownTimer;

public abstract class WifiMonitor 
{
    public final Context context;
    /**
     * Starts false; until it is set, each timer tick returns without sampling or re-arming.
     */
    public boolean enabled;

    public WifiManager wifiManager;
    public final ConnectivityManager connectivityManager;

    public final CountdownTimer trafficTimer;

    public long lastRxBytes;
    public long lastTxBytes;

    /**
     * A no-argument Handler binds to the Looper of the thread that builds the monitor. That thread
     * therefore needs a Looper, and every check and callback runs on it.
     */
    public final Handler handler = new Handler();

    public boolean connected;

    public int wifiState = WifiManager.WIFI_STATE_UNKNOWN;


    public final BroadcastReceiver connectivityReceiver;
    public Runnable connectivityCheck;

    public BroadcastReceiver wifiStateReceiver;
    public Runnable wifiStateCheck;


    public abstract void onWifiState(int state);

    public abstract void onTraffic(int dataActivity, TrafficSampler.Sample sample);

    public abstract void onWifiManager(WifiManager wifiManager);

    public abstract void onConnectionChanged(boolean connected);


    public WifiMonitor(Context context)
    {
        this.context = context;

        enabled = false;

        wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A tick re-arms the timer with start() only while both enabled and connected hold. When
        // either is false, the loop ends and stays stopped until connectivityCheck starts it
        // again.
        trafficTimer = new CountdownTimer(1000L)
        {
            @Override
            public final void onFinish()
            {
                if((enabled)&&(connected))
                {
                    long rxBytes = TrafficStats.getTotalRxBytes();
                    long txBytes = TrafficStats.getTotalTxBytes();

                    // Each delta is taken against the previous tick's totals, which include all
                    // network interfaces. For example, rx going from 5000 to 7000 with tx
                    // unchanged gives a download delta of 2000 and an upload delta of 0, so the
                    // activity is DATA_ACTIVITY_IN.
                    long dlTraffic = rxBytes - lastRxBytes;
                    long ulTraffic = txBytes - lastTxBytes;

                    int dataActivity = TelephonyManager.DATA_ACTIVITY_NONE;

                    // The baseline is moved forward before classifying, so the next tick counts
                    // only bytes transferred after this one.
                    lastRxBytes = rxBytes;
                    lastTxBytes = txBytes;

                    if ((dlTraffic > 0) && (ulTraffic > 0))
                    {
                        dataActivity = TelephonyManager.DATA_ACTIVITY_INOUT;
                    } else if (dlTraffic > 0)
                    {
                        dataActivity = TelephonyManager.DATA_ACTIVITY_IN;
                    } else if (ulTraffic > 0)
                    {
                        dataActivity = TelephonyManager.DATA_ACTIVITY_OUT;
                    }

                    // Reported on every tick, including DATA_ACTIVITY_NONE when neither total
                    // moved.
                    onTraffic(dataActivity, TrafficSampler.Sample.WIFI);

                    if(wifiManager!=null)
                    {
                        onWifiManager(wifiManager);
                    }

                    start();
                }
            }
        };


        connectivityReceiver = new BroadcastReceiver() 
        {
            @Override
            public void onReceive(Context  context, Intent intent)
            {
                // Posting hands the check to the handler thread and lets onReceive return at once.
                // The runnable is read from the field when the broadcast arrives, not when the
                // receiver is built.
                handler.post(connectivityCheck);
            }
        };
        connectivityCheck = new Runnable() 
        {
            @Override
            public final void run()
            {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                // Any other active network counts as not connected.
                if ((activeNetwork != null) && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) && (activeNetwork.isConnected()))
                {
                    // A new connection takes the current totals as the baseline for the first tick.
                    if (!connected)
                    {
                        lastRxBytes = TrafficStats.getTotalRxBytes();
                        lastTxBytes = TrafficStats.getTotalTxBytes();
                    }
                    connected = true;

                    trafficTimer.start();
                } else
                {
                    connected = false;

                    // Reports no activity once right away, so subclasses do not keep the last
                    // tick's activity after the link drops.
                    onTraffic(TelephonyManager.DATA_ACTIVITY_NONE, TrafficSampler.Sample.WIFI);

                    trafficTimer.stop();
                }

                // Called on every check, even when the state has not changed, so subclasses can
                // see the same value several times in a row.
                onConnectionChanged(connected);
            }
        };

        wifiStateReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                handler.post(wifiStateCheck);
            }
        };

        wifiStateCheck = new Runnable()
        {
            @Override
            public void run()
            {
                WifiManager wm;

                wm = wifiManager;

                // If getSystemService returned null or the field was later set to null, the state
                // becomes WIFI_STATE_UNKNOWN instead of throwing.
                if((wm!=null))
                {
                    wifiState = wm.getWifiState();
                } else
                {
                    wifiState = WifiManager.WIFI_STATE_UNKNOWN;
                }

                onWifiState(wifiState);
            }
        };

    }

}
