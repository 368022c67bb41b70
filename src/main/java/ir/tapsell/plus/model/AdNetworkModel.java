/*
 * One network entry. Its getter turns a missing network into UNKNOWN, and params starts non-null,
 * although a JSON null can still clear it.
 */
package ir.tapsell.plus.model;

/**
 * One network of the list, with the app id (and signature) that network gave this app.
 */
public class AdNetworkModel {
    public AdNetworkEnum adNetwork;
    public Params params = new Params();

    /**
     * Gson leaves a network name it does not know as null; that reads as UNKNOWN.
     */
    public AdNetworkEnum getAdNetwork() {
        return adNetwork != null ? adNetwork : AdNetworkEnum.UNKNOWN;
    }

    public Params getParams() {
        // Unlike getAdNetwork, there is no fallback here: this returns null if the JSON set params
        // to null.
        return params;
    }

    public static class Params {
        public String id;
        public String signature;

        public String getId() {
            return id;
        }

        public String getSignature() {
            return signature;
        }
    }
}
