package app.probe.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NetworkUtils {

    @SuppressLint("NewApi")
    public static boolean hasPermission(Context context, String permission) {
        return (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    @SuppressLint("MissingPermission")
    public static boolean isConnected(Context context) {

        if (!hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null) {
                return networkInfo.isConnected();
            }
        }

        return false;
    }

    public static boolean isWifiConnected(Context context) {

        NetworkInfo networkInfo = null;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }

        return (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public static WifiInfo getWifiInfo(Context context) {
        WifiInfo wifiInfo = null;

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiManager != null) {
            wifiInfo = wifiManager.getConnectionInfo();
        }

        return wifiInfo;
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo == null) {
            return "-";
        }

        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            switch (networkInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return "2G";

                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return "3G";

                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                case 19: // LTE carrier aggregation (hidden platform constant)
                    return "4G";
                    
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";

                default:
                    return "?";
            }
        } else {
            return "?";
        }
    }

    public static void sleep(long sleepTime) {
        try {
            Thread.sleep(sleepTime);
        } catch (InterruptedException ex) {
        }
    }

    public static boolean isSlowMobileNetwork(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                switch (telephonyManager.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    public static String md5(String value) {
        try {
            value = value + "[DEFAULT]";
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] messageDigestBytes = messageDigest.digest(value.getBytes());
            BigInteger number = new BigInteger(1, messageDigestBytes);
            String md5String = number.toString(16);
            while (md5String.length() < 32)
                md5String = "0" + md5String;
            return md5String;
        } catch (NoSuchAlgorithmException e) {
            return "";
        }

    }

    /** Where isInternetReachable connects; a run may point it elsewhere. */
    public static String reachabilityHost = "1.1.1.1";
    public static int reachabilityPort = 853;

    public static boolean isInternetReachable() {
        try {
            Socket sock = new Socket();
            SocketAddress socketAddress = new InetSocketAddress(reachabilityHost, reachabilityPort);
            sock.connect(socketAddress, 2500);
            sock.close();
            return true;
        } catch (Throwable e) {
        }

        return false;
    }

    public static String escapeUnicode(String input) {

        try {

            if (input == null || input.isEmpty()) {
                return "";
            }

            StringBuilder escaped = new StringBuilder();
            for (int i = 0; i < input.length(); ++i) {
                char c = input.charAt(i);
                if (c < 128) {
                    escaped.append(c);
                } else {
                    if (c < 16)
                        escaped.append("\\u000");
                    else if (c < 256)
                        escaped.append("\\u00");
                    else if (c < 4096)
                        escaped.append("\\u0");
                    else
                        escaped.append("\\u");
                    escaped.append(Integer.toHexString(c));
                }
            }
            return escaped.toString();

        } catch (Exception ex) {
            return "";
        }

    }

    // Reverses the input, then decodes each space-separated binary number as one character
    public static String binaryToString(String binaryString) {
        if (binaryString == null || binaryString.length() == 0)
        {
            return null;
        }

        binaryString = new StringBuilder(binaryString).reverse().toString();

        StringBuilder strBld = new StringBuilder();
        for(String strTmp: binaryString.split(" "))
        {
            strBld.append((char)Integer.parseInt(strTmp,2));
        }

        return strBld.toString();
    }



}
