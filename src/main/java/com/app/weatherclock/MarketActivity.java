/*
 * Builds the store screen from the bundled product file. onCreate reads the file once, derives the
 * expired flag and the product rows, and wires a tap on a row to buy and the button to the city
 * picker. The products list and the shown rows are filled in the same loop, so a tapped position
 * selects the matching SKU. uiHandler refers to this screen only between onCreate and onDestroy.
 */
package com.app.weatherclock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.weather.WeatherParser;
import app.weather.WeatherPrefs;

import store.StoreBilling;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * The store: the products of assets/products.json read by WeatherParser.parseProductInfo. While the offer has
 * expired nothing can be bought; a purchase goes through the store's billing. The city of a purchase is picked in
 * NatCityActivity (city mode 2), which stores it and posts message 6 to uiHandler.
 */
public class MarketActivity extends AppCompatActivity {
    /**
     * Static so that another screen can post to the open store; it is null before onCreate and
     * after onDestroy.
     */
    public static Handler uiHandler;
    public WeatherPrefs prefs = new WeatherPrefs();
    /**
     * Each entry holds one product's parsed fields: index 1 is the SKU passed to buy, and indices
     * 2, 3 and 6 make up the shown row.
     */
    public ArrayList<ArrayList<String>> products = new ArrayList<ArrayList<String>>();
    public boolean expired;
    public TextView statusText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_list);
        setResult(RESULT_OK);
        ((TextView) findViewById(R.id.screenTitle)).setText("فروشگاه");
        statusText = findViewById(R.id.screenText);
        String json = readProducts();
        WeatherParser parser = new WeatherParser();
        ArrayList<String> expiry = parser.parseProductInfo(this, json, "expired");
        // Anything but an explicit "0" counts as expired, so a file without the key, or the "{}"
        // returned by a failed read, blocks every purchase.
        expired = expiry.isEmpty() || !expiry.get(0).equals("0");
        ArrayList<String> rows = new ArrayList<String>();
        // Products must be numbered from product_1 with no gaps, because the first key whose entry
        // has fewer than 7 fields ends the list. With product_1 and product_3 present, only
        // product_1 is shown.
        for (int i = 1; ; i++) {
            ArrayList<String> product = parser.parseProductInfo(this, json, "product_" + i);
            if (product.size() < 7) {
                break;
            }
            products.add(product);
            rows.add(product.get(2) + "\n" + product.get(3) + "\n" + product.get(6) + " ریال");
        }
        statusText.setText(expired ? "مهلت پیشنهاد فروشگاه به پایان رسیده است." : "یک محصول انتخاب کنید.");
        ListView list = findViewById(R.id.screenList);
        list.setAdapter(new ArrayAdapter<String>(this, R.layout.frag_forecast_item, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position also indexes products, because each row was added in the same
                // iteration as its product.
                buy(products.get(position).get(1));
            }
        });
        Button choose = findViewById(R.id.screenAction);
        choose.setText("انتخاب شهر");
        choose.setVisibility(View.VISIBLE);
        choose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The mode is stored before the picker starts, so it is already set when the
                // picker opens.
                prefs.setCityAdd(MarketActivity.this, 2);
                startActivity(new Intent(MarketActivity.this, NatCityActivity.class));
            }
        });
        uiHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 6) {
                    statusText.setText("شهر: " + prefs.getMarketCity(MarketActivity.this));
                }
            }
        };
    }

    /**
     * Every purchase is refused while the offer has expired; otherwise the listener writes the
     * paid or failed result into statusText.
     */
    public void buy(String sku) {
        if (expired) {
            Toast.makeText(this, "مهلت پیشنهاد فروشگاه به پایان رسیده است.", Toast.LENGTH_LONG).show();
            return;
        }
        StoreBilling.purchase(this, sku, new StoreBilling.PurchaseListener() {
            public void onPurchaseFinished(String sku, boolean paid) {
                statusText.setText(paid ? "خرید انجام شد: " + sku : "پرداخت انجام نشد.");
            }
        });
    }

    public String readProducts() {
        try (InputStream in = getAssets().open("products.json")) {
            // The \A delimiter turns the whole stream into one token. An empty file makes next()
            // throw, which ends in the catch just as a missing asset does.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            e.printStackTrace();
            return "{}";
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so that a message sent after the screen closes cannot reach this destroyed
        // activity's views.
        uiHandler = null;
    }
}
