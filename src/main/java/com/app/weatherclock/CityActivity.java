package com.app.weatherclock;

import android.app.Activity;
import android.database.sqlite.SQLiteException;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.weather.AppState;
import app.weather.Analytics;
import app.weather.CityListAdapter;
import app.weather.CityRepository;
import app.weather.WeatherPrefs;

import java.util.ArrayList;

/**
 * Lists the cities of the selected province. The static handler lets other components show
 * loading, refresh the list or close the screen.
 */
public class CityActivity extends Activity {
    public static Handler handler;
    public CityListAdapter cityAdapter;
    public ListView cityList;
    public ImageView loadingImageBottom;
    public ImageView loadingImageTop;
    public RelativeLayout loadingLayout;
    public TextView titleText;
    public WeatherPrefs settings;
    public CityRepository cityRepository;

    public CityActivity() {
        new Handler();
        new ArrayList<>();
        settings = new WeatherPrefs();
        new ArrayList<>();
        new Analytics();
        cityRepository = new CityRepository();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(CityActivity.this, R.color.white));
        }
        Typeface fontYekan = Typeface.createFromAsset(getAssets(), "yekan.ttf");
        Typeface fontIranSansBlack = Typeface.createFromAsset(getAssets(), "iransansblack.ttf");
        // Must run before the check below, which requires the static handler to be set.
        initHandler();
        Handler appHandler = AppState.handler;
        if (!(appHandler == null || handler == null)) {
            try {
                // Code 1 goes to AppState.handler. Any exception is logged and ignored.
                appHandler.sendEmptyMessage(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.loadingImageTop = findViewById(R.id.loading_image_top);
        this.titleText = findViewById(R.id.title_text);
        this.cityList = findViewById(R.id.search_list);
        this.titleText.setTypeface(fontIranSansBlack);
        this.loadingLayout = findViewById(R.id.loading_layout);
        this.loadingImageBottom = findViewById(R.id.loading_image_bottom);
        this.titleText.setText("انتخاب شهرستان ");

        // The province is read from settings, and the list shows only its cities.
        int selectedProvinceId = settings.getSelectedProvince(CityActivity.this);

        try {
            cityAdapter = new CityListAdapter(CityActivity.this, R.layout.item_city, cityRepository.getCities(this, selectedProvinceId));
            cityList.setAdapter(this.cityAdapter);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        // The divider height is given in pixels.
        this.cityList.setDividerHeight(15);
    }

    public final void initHandler() {
        // Codes handled: 2 shows loading; 3 hides it and reloads; 4 stops the top animation; 5
        // shows a toast; 6 finishes; 1 shows an error and reloads. All other codes are ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                        showLoading();
                        return;
                    case 3:
                        hideLoading();
                        int selectedProvinceId = settings.getSelectedProvince(CityActivity.this);
                        // The old adapter, if the list was read at all, is cleared, then replaced
                        // with a fresh list built for the current province.
                        if (cityAdapter != null) cityAdapter.clear();
                        cityAdapter = new CityListAdapter(CityActivity.this, R.layout.item_city, cityRepository.getCities(CityActivity.this, selectedProvinceId));
                        cityList.setAdapter(CityActivity.this.cityAdapter);
                        return;
                    case 4:
                        stopTopAnimation();
                        return;
                    case 5:
                        Toast.makeText(CityActivity.this, "\u0634\u0647\u0631 \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u0642\u0628\u0644\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u0634\u062f\u0647 \u0627\u0633\u062a", Toast.LENGTH_LONG).show();
                        return;
                    case 6:
                        finishActivity();
                        return;
                    case 1:
                        showError();
                        int provinceId = settings.getSelectedProvince(CityActivity.this);
                        if (cityAdapter != null) cityAdapter.clear();
                        cityAdapter = new CityListAdapter(CityActivity.this, R.layout.item_city, cityRepository.getCities(CityActivity.this, provinceId));
                        cityList.setAdapter(CityActivity.this.cityAdapter);
                        return;
                    default:
                        return;
                }
            }
        };
    }

    public void finishActivity() {
        finish();
    }

    public void showLoading() {
        this.loadingLayout.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        // INVISIBLE keeps the layout's space, unlike GONE.
        this.loadingLayout.setVisibility(View.INVISIBLE);
        this.loadingImageBottom.clearAnimation();
    }

    public void stopTopAnimation() {
        this.loadingImageTop.clearAnimation();
    }

    public void showError() {
        new Analytics();
        this.loadingLayout.setVisibility(View.INVISIBLE);
        Toast.makeText(this, "مشکلی پیش آمده است", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler = null;
    }
}
