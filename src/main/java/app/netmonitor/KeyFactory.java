/*
 * Joins the cell identity into a dot-separated key, with the RNC before the cell id on UMTS, as in
 * "25001.2.1234.17:5000". An unknown field prints as 2147483647.
 */
package app.netmonitor;

/**
 * Builds the cell key prefix: PLMN, radio, area code (LAC, or TAC on LTE) and cell id (with the RNC
 * on UMTS), for example "25001.3.1234.56789".
 */
public final class KeyFactory
{
    public static String build(Plmn plmn, RadioSnapshot c)
    {
        return plmn.combined() + "." + c.networkType + "." + (c.isLte() ? c.tac : c.lac) + "."
                + (c.isUmts() ? c.rnc + ":" : "") + c.cid;
    }
}
