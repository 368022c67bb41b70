package app.valbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import app.netmonitor.CellSample;
import app.netmonitor.CellTracker;

import java.util.concurrent.TimeUnit;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
public class SamplingTest {
    @Test
    public void callbacksFillOneSamplePerCell() {
        ValbeLor valbeLor = Radio.start("sampling");
        CellTracker tracker = valbeLor.tracer.stateTracker;
        Radio.inService();
        Radio.lte(-95);
        Radio.cell(100, 1);
        Radio.lte(-95);
        Radio.listener().onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED);

        // The 10 s poll finds the serving cell's EARFCN.
        shadowOf(Radio.telephony()).setAllCellInfo(Collections.singletonList(CellInfoLteBuilder.newBuilder()
                .setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("250").setMnc("01").setTac(100).setCi(1).setEarfcn(1300).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).build())
                .build()));
        // Mobile download of 400 KB a second, then a Wi-Fi download at the same rate.
        Radio.listener().onDataActivity(TelephonyManager.DATA_ACTIVITY_IN);
        for (int s = 1; s <= 11; s++) {
            ShadowTrafficStats.setMobileRxBytes(s * 409600);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        Radio.listener().onDataActivity(TelephonyManager.DATA_ACTIVITY_NONE);
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setScanResults(Collections.emptyList());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (int s = 1; s <= 12; s++) {
            ShadowTrafficStats.setTotalRxBytes(s * 409600);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        Radio.cell(100, 2);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        assertEquals(2, tracker.session.samples.size());
        CellSample first = tracker.session.samples.get("25001.3.100.1.(-1--1)");
        CellSample second = tracker.session.samples.get("25001.3.100.2.(-1--1)");
        assertEquals(Long.valueOf(1), first.cidCounter.totals.get("1"));
        assertEquals(Long.valueOf(1), second.cidCounter.totals.get("2"));
        assertEquals(Long.valueOf(1), first.arfcnCounter.totals.get("1300"));
        assertTrue(first.visCounter.stopwatch.getElapsed() >= 20000);
        assertTrue(first.wifiCounter.stopwatch.getElapsed() >= 10000);
        assertTrue(second.wifiCounter.stopwatch.isRunning());
        assertTrue(first.dataDlrCnl.totals.get("500") > 0);
        assertTrue(first.wifiDataDlrCnl.totals.get("500") > 0);
        assertTrue(first.lRsrp.totals.get("-95") >= 20000);
        assertEquals("Op", first.netOperator.name);
    }
}
