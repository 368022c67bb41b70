package app.valbelor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.CellSignalStrength;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import android.preference.PreferenceManager;

import app.location.smart.LocationSource;
import app.netmonitor.MeasureConfig;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ServiceStateBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.SignalStrengthBuilder;

/** A started ValbeLor on an LTE network of operator 25001, fed through its phone listener. */
public final class Radio {
    public static final String PROFILE = "{\"networks\":[{\"plmn\":\"25001\",\"window\":600000}]}";

    public static TelephonyManager telephony() {
        return RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
    }

    public static ValbeLor start(String tag) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(telephony()).setSimOperator("25001");
        shadowOf(telephony()).setNetworkOperatorName("Op");
        shadowOf(telephony()).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(MeasureConfig.GATEWAY_URL_KEY, LocalServer.start().baseUrl() + "/").commit();
        ValbeLor valbeLor = new ValbeLor(app, tag);
        valbeLor.profileTracer.applyProfile(PROFILE);
        valbeLor.start();
        valbeLor.tracer.stateTracker.locationSensor.setPosition(LocationSource.GPS, 55.75, 37.61);
        return valbeLor;
    }

    /** Runs the main looper until done holds, for up to 5 s of real time. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    public static PhoneStateListener listener() {
        return shadowOf(telephony()).getListener();
    }

    public static void inService() {
        listener().onServiceStateChanged(ServiceStateBuilder.newBuilder()
                .setVoiceRegState(ServiceState.STATE_IN_SERVICE).setOperatorName("Op", "Op", "25001").build());
    }

    public static void lte(int rsrp) {
        CellSignalStrength lte = CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).setRsrq(-10).build();
        listener().onSignalStrengthsChanged(
                SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(lte)).build());
    }

    public static void cell(int tac, int ci) {
        GsmCellLocation location = new GsmCellLocation();
        location.setLacAndCid(tac, ci);
        listener().onCellLocationChanged(location);
    }
}
