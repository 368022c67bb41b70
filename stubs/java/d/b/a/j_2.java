// Stand-in for the AdColony ad SDK under the shrunk names the adapters call (d.b.a): a reward
// (a = its zone id, b = whether it was earned).
package d.b.a;

public class j_2 {
    private final String zoneId;
    private final boolean success;

    j_2(String zoneId, boolean success) {
        this.zoneId = zoneId;
        this.success = success;
    }

    public String a() {
        return zoneId;
    }

    public boolean b() {
        return success;
    }
}
