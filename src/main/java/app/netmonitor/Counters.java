package app.netmonitor;

/**
 * One radio snapshot: the serving cell's identity and signal readings. Integer.MAX_VALUE means
 * unknown.
 */
public final class Counters
{
    /** 1 gsm, 2 umts, 3 lte */
    public int networkType;
    /** TelephonyManager.NETWORK_TYPE_* */
    public int typeCode;
    public int cid, rnc, lac, tac, psc, pci, arfcn;
    public int nearbyCount;
    /** GSM: RSSI (dBm) and bit error rate */
    public int rssi, qual;
    /** WCDMA: RSCP (dBm) and Ec/Io (0.1 dB) */
    public int rssiPeak, rssiEdge;
    /** LTE: RSRP, RSRQ, SNR and CQI */
    public int qualMin, qualMax, errMin, errMax;

    public Counters()
    {
        reset();
    }

    public final void reset()
    {
        networkType = typeCode = Integer.MAX_VALUE;
        cid = rnc = lac = tac = psc = pci = arfcn = nearbyCount = Integer.MAX_VALUE;
        resetSignal();
    }

    public final void resetSignal()
    {
        rssi = qual = rssiPeak = rssiEdge = Integer.MAX_VALUE;
        qualMin = qualMax = errMin = errMax = Integer.MAX_VALUE;
    }

    public final boolean hasRssi()
    {
        return rssi != Integer.MAX_VALUE || qual != Integer.MAX_VALUE;
    }

    public final boolean hasRssiPeak()
    {
        return rssiPeak != Integer.MAX_VALUE || rssiEdge != Integer.MAX_VALUE;
    }

    public final boolean hasQual()
    {
        return qualMin != Integer.MAX_VALUE || qualMax != Integer.MAX_VALUE
                || errMin != Integer.MAX_VALUE || errMax != Integer.MAX_VALUE;
    }

    public final boolean isGsm() { return networkType == 1; }
    public final boolean isUmts() { return networkType == 2; }
    public final boolean isLte() { return networkType == 3; }

    public final int getCellIdSample() { return arfcn; }
    public final int getNearbyCount() { return nearbyCount; }
    public final void setNearbyCount(int count) { nearbyCount = count; }
    public final int getLac() { return lac; }
    public final int getCellId() { return cid; }
    public final int getHighCid() { return rnc; }
    public final int getTac() { return tac; }
}
