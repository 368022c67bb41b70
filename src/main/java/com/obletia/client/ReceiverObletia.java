/*
 * Answers each broadcast by making sure the shared connector exists and then restarting the client
 * service, which happens only while its start flag is set.
 */
package com.obletia.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

@SuppressWarnings("all")
public class ReceiverObletia extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent arg1) {
        lib.log.Logger.debug("ReceiverObletia called");
        ObletiaClientService.initialize(context);
        ObletiaClientService.restart();
    }

}
