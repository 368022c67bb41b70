/*
 * Holds the serving cell's identity and radio readings. reset marks everything unknown, and
 * resetSignal marks only the readings, so the identity survives a signal refresh. KeyFactory
 * builds the cell key from these fields, and the radio tests read networkType.
 */
package app.netmonitor;

/**
 * One radio snapshot: the serving cell's identity and signal readings. Integer.MAX_VALUE means
 * unknown.
 */
public final class RadioSnapshot
{
    /** 1 gsm, 2 umts, 3 lte */
    public int networkType;
    /** TelephonyManager.NETWORK_TYPE_* */
    public int typeCode;
    public int cid, rnc, lac, tac, psc, pci, arfcn;
    public int nearbyCount;
    /** GSM: RSSI (dBm) and bit error rate */
    public int gsmRssi, gsmBer;
    /** WCDMA: RSCP (dBm) and Ec/Io (0.1 dB) */
    public int wcdmaRscp, wcdmaEcio;
    /** LTE: RSRP, RSRQ, SNR and CQI */
    public int lteRsrp, lteRsrq, lteSnr, lteCqi;

    public RadioSnapshot()
    {
        reset();
    }

    public final void reset()
    {
        networkType = typeCode = Integer.MAX_VALUE;
        // nearbyCount is reset together with the identity, not with the signal readings.
        cid = rnc = lac = tac = psc = pci = arfcn = nearbyCount = Integer.MAX_VALUE;
        resetSignal();
    }

    public final void resetSignal()
    {
        gsmRssi = gsmBer = wcdmaRscp = wcdmaEcio = Integer.MAX_VALUE;
        lteRsrp = lteRsrq = lteSnr = lteCqi = Integer.MAX_VALUE;
    }

    /**
     * Each has*Signal check is true when at least one reading of that radio is known, whatever
     * networkType says.
     */
    public final boolean hasGsmSignal()
    {
        return gsmRssi != Integer.MAX_VALUE || gsmBer != Integer.MAX_VALUE;
    }

    public final boolean hasWcdmaSignal()
    {
        return wcdmaRscp != Integer.MAX_VALUE || wcdmaEcio != Integer.MAX_VALUE;
    }

    public final boolean hasLteSignal()
    {
        return lteRsrp != Integer.MAX_VALUE || lteRsrq != Integer.MAX_VALUE
                || lteSnr != Integer.MAX_VALUE || lteCqi != Integer.MAX_VALUE;
    }

    /**
     * Any other networkType, including the unknown MAX_VALUE, makes all three tests false.
     */
    public final boolean isGsm() { return networkType == 1; }
    public final boolean isUmts() { return networkType == 2; }
    public final boolean isLte() { return networkType == 3; }

    public final int getArfcn() { return arfcn; }
    public final int getNearbyCount() { return nearbyCount; }
    public final void setNearbyCount(int count) { nearbyCount = count; }
    public final int getLac() { return lac; }
    public final int getCellId() { return cid; }
    public final int getRnc() { return rnc; }
    public final int getTac() { return tac; }
}
