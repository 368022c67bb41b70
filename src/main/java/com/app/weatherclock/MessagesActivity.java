/*
 * Shows the push messages that arrive while this screen exists. A local broadcast receiver is
 * registered in onCreate and unregistered in onDestroy, and it appends each message text to an
 * adapter backed by messages. Nothing is stored, so messages sent while the screen is closed never
 * appear and the list starts empty each time.
 */
package com.app.weatherclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

/**
 * The message centre: lists the push messages that arrive while it is open, which the messaging service sends
 * as the local "pushNotification" broadcast with the text in "message".
 */
public class MessagesActivity extends AppCompatActivity {
    public ArrayList<String> messages = new ArrayList<String>();
    public ArrayAdapter<String> adapter;
    public TextView emptyText;

    /**
     * Registered only after adapter and emptyText are set in onCreate, so onReceive never finds
     * them null. An intent without a "message" extra is ignored.
     */
    public final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            if (message != null) {
                adapter.add(message);
                // The first message replaces the empty-list notice with blank text.
                emptyText.setText("");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_list);
        setResult(RESULT_OK);
        ((TextView) findViewById(R.id.screenTitle)).setText("مرکز پیام");
        emptyText = findViewById(R.id.screenText);
        emptyText.setText("پیام تازه‌ای ندارید.");
        adapter = new ArrayAdapter<String>(this, R.layout.frag_forecast_item, messages);
        ((ListView) findViewById(R.id.screenList)).setAdapter(adapter);
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("pushNotification"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
    }
}
