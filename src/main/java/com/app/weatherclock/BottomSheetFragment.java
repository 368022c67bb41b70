package com.app.weatherclock;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.weather.WeatherPrefs;

import ir.tapsell.plus.AdRequestCallback;
import ir.tapsell.plus.AdShowListener;
import ir.tapsell.plus.TapsellPlus;

/**
 * Bottom-sheet menu that opens other screens, the store rating page, or an optional rewarded ad.
 */
public class BottomSheetFragment extends BottomSheetDialogFragment {
    /**
     * Only the request callback sets this. The rate row offers the ad dialog only after it is
     * true.
     */
    public boolean adReady = false;
    public RelativeLayout layoutAir;
    public RelativeLayout layoutDismiss;
    public RelativeLayout layoutEq;
    public RelativeLayout layoutMap;
    public RelativeLayout layoutMarket;
    public RelativeLayout layoutRate;
    public RelativeLayout layoutRoute;
    public TextView labelEight;
    public TextView labelFive;
    public TextView labelFour;
    public TextView labelNine;
    public TextView labelOne;
    public TextView labelSeven;
    public TextView labelSix;
    public TextView labelThree;
    public TextView labelTwo;
    public WeatherPrefs settings = new WeatherPrefs();
    public TextView titleText;

    public BottomSheetFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ad is requested when the view is created so it may be ready by the time the rate row
        // is tapped. On error, adReady stays false. The same settings key supplies the zone for
        // showAd.
        TapsellPlus.requestRewardedVideo(getActivity(), settings.getStringSetting(getActivity().getApplicationContext(), "ending_Interstitial_tapsell_plus_1"), new AdRequestCallback() {
            @Override
            public void response() {
                adReady = true;
            }

            @Override
            public void error(String s) {

            }
        });
        return inflater.inflate(2131492954, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // createFromAsset throws if an asset name is missing.
        final Typeface fontIranSansBold = Typeface.createFromAsset(getActivity().getAssets(), "iransansblack.ttf");
        Typeface fontYekan = Typeface.createFromAsset(getActivity().getAssets(), "yekan.ttf");
        // getView() is usable here because onViewCreated runs after onCreateView has returned the
        // inflated layout. Every ID must be present in that layout.
        this.layoutDismiss = getView().findViewById(R.id.drawer_dismiss);
        this.layoutAir = getView().findViewById(R.id.drawer_air);
        this.layoutEq = getView().findViewById(R.id.drawer_eq);
        this.layoutRoute = getView().findViewById(R.id.drawer_route);
        this.layoutMap = getView().findViewById(R.id.drawer_map);
        this.layoutMarket = getView().findViewById(R.id.drawer_market);
        this.layoutRate = getView().findViewById(R.id.drawer_rate);
        final RelativeLayout layoutMore = getView().findViewById(R.id.drawer_more);
        RelativeLayout layoutSettings = getView().findViewById(R.id.drawer_settings);
        this.labelOne = getView().findViewById(R.id.label_1);
        this.labelTwo = getView().findViewById(R.id.label_2);
        this.labelThree = getView().findViewById(R.id.label_3);
        this.labelFour = getView().findViewById(R.id.label_4);
        this.labelFive = getView().findViewById(R.id.label_5);
        this.labelSix = getView().findViewById(R.id.label_6);
        this.labelSeven = getView().findViewById(R.id.label_7);
        this.labelEight = getView().findViewById(R.id.label_8);
        this.labelNine = getView().findViewById(R.id.label_9);
        this.titleText = getView().findViewById(R.id.drawer_title);
        this.titleText.setTypeface(fontIranSansBold);
        this.labelOne.setTypeface(fontYekan);
        this.labelTwo.setTypeface(fontYekan);
        this.labelThree.setTypeface(fontYekan);
        this.labelFour.setTypeface(fontYekan);
        this.labelFive.setTypeface(fontYekan);
        this.labelSix.setTypeface(fontYekan);
        this.labelSeven.setTypeface(fontYekan);
        this.labelEight.setTypeface(fontYekan);
        this.labelNine.setTypeface(fontYekan);
        this.layoutDismiss.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                BottomSheetFragment.this.dismiss();
            }
        });
        // Air, Eq and Route pass isFromActivity=true. Map and Market start with no extras.
        this.layoutAir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putBoolean("isFromActivity", true);
                Intent intent = new Intent(BottomSheetFragment.this.getActivity(), AirActivity.class);
                intent.putExtras(data);
                // Every launch uses request code 0, so results cannot be told apart.
                BottomSheetFragment.this.startActivityForResult(intent, 0);
            }
        });
        this.layoutEq.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putBoolean("isFromActivity", true);
                Intent intent = new Intent(BottomSheetFragment.this.getActivity(), EqActivity.class);
                intent.putExtras(data);
                BottomSheetFragment.this.startActivityForResult(intent, 0);
            }
        });
        this.layoutRoute.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // As from the main screen's drawer: opened from inside the app, so no "go to start" button.
                Intent intent = new Intent(getActivity(), RouteActivity.class);
                intent.putExtra("isFromActivity", true);
                startActivityForResult(intent, 0);
            }
        });
        this.layoutMap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), MapActivity.class), 0);
            }
        });
        this.layoutMarket.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), MarketActivity.class), 0);
            }
        });
        this.layoutRate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A support_choise of 0 opens the store page. Any other value goes to the ad flow.
                if (settings.getIntSetting(getActivity(), "support_choise") == 0) {
                    // With no network, only a toast is shown and no intent is started.
                    if (settings.isNetworkAvailable(getActivity())) {
                        // If no app handles the bazaar scheme, startActivity throws. The catch
                        // shows a toast, and the event is not sent.
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_EDIT);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setData(Uri.parse("bazaar://details?id=com.app.weatherclock"));
                            startActivity(intent);
                            Havashenas.getInstance().sendEvent("Drawer", "Bazaar_star_btn_click", "");
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "ظاهرا مشکلی پیش آمده", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getActivity(), "اتصال اینترنت یافت نشد", Toast.LENGTH_LONG).show();
                    }
                } else if (adReady) {
                    final AlertDialog supportDialog = new AlertDialog.Builder(getActivity()).create();
                    supportDialog.setMessage("\u0622\u06cc\u0627 \u0645\u0627\u06cc\u0644\u06cc\u062f \u0627\u0632 \u0647\u0648\u0627\u0634\u0646\u0627\u0633 \u062d\u0645\u0627\u06cc\u062a \u06a9\u0646\u06cc\u062f\u061f \u0645\u0634\u0627\u0647\u062f\u0647 \u062a\u0628\u0644\u06cc\u063a\u0627\u062a \u062a\u0648\u0633\u0637 \u0634\u0645\u0627 \u06a9\u0645\u06a9 \u0645\u06cc\u200c\u06a9\u0646\u0647 \u06a9\u0647 \u0647\u0648\u0627\u0634\u0646\u0627\u0633 \u0628\u0631\u0627\u06cc \u0647\u0645\u06cc\u0634\u0647 \u0631\u0627\u06cc\u06af\u0627\u0646 \u0628\u0645\u0648\u0646\u0647 :)");
                    supportDialog.setTitle("حمایت از هواشناس");
                    supportDialog.setIcon(android.R.drawable.ic_menu_info_details);
                    supportDialog.setButton(DialogInterface.BUTTON_POSITIVE, " بله می\u200Cخوام ", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Uses the same settings key as the ad request in onCreateView.
                            TapsellPlus.showAd(getActivity(), settings.getStringSetting(getActivity().getApplicationContext(), "ending_Interstitial_tapsell_plus_1"), new AdShowListener() {
                                @Override
                                public void onOpened() {
                                    Havashenas.getInstance().sendEvent("Advertisement", "Tapsell+ Interstitial Opened", "");
                                    // MainActivity.mainHandler is static and may be null.
                                    // Message 7 is sent only when it is set.
                                    Handler handler = MainActivity.mainHandler;
                                    if (handler != null) {
                                        handler.sendEmptyMessage(7);
                                    }
                                }

                                @Override
                                public void onClosed() {
                                    Havashenas.getInstance().sendEvent("Advertisement", "Tapsell+ Interstitial Closed", "");
                                }

                                @Override
                                public void onError(String s) {
                                    // e.g. the one requested ad was already shown
                                    Toast.makeText(supportDialog.getContext(), "ظاهرا مشکلی پیش آمده", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onRewarded() {

                                }
                            });
                        }
                    });
                    supportDialog.setButton(DialogInterface.BUTTON_NEGATIVE, " نه! ", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    supportDialog.show();
                    // The view lookups come after show(). If any of the three is null, all styling
                    // is skipped.
                    Typeface mTypeface = Typeface.createFromAsset(getActivity().getAssets(), "yekan.ttf");
                    TextView messageText = supportDialog.findViewById(android.R.id.message);
                    TextView yesBtn = supportDialog.findViewById(android.R.id.button1);
                    TextView noBtn = supportDialog.findViewById(android.R.id.button2);
                    if (!(messageText == null || yesBtn == null || noBtn == null)) {
                        messageText.setTypeface(mTypeface);
                        yesBtn.setTypeface(mTypeface);
                        noBtn.setTypeface(mTypeface);
                        // Sizes are 16 for the message and 14 for both buttons.
                        messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
                        messageText.setTextColor(Color.parseColor("#565656"));
                        yesBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
                        noBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
                    }
                } else {
                    Toast.makeText(getActivity(), "در حال بارگذاری، چند لحظه بعد دوباره تست کنید...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
