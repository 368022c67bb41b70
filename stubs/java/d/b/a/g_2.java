// Stand-in for the AdColony ad SDK under the shrunk names the adapters call (d.b.a): a filled ad
// (h = its zone id, k = expired, l = show). Showing opens a placeholder; closing it rewards
// through the reward listener when one is set, then reports the close. expire, a test's own call,
// lets the ad expire as a real one does a while after it filled.
package d.b.a;

import standin.AdScreen;

public class g_2 {
    private final String zoneId;
    private final h_2 listener;
    private boolean expired;

    g_2(String zoneId, h_2 listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public String h() {
        return zoneId;
    }

    public boolean k() {
        return expired;
    }

    public void expire() {
        expired = true;
        listener.e(this);
    }

    /**
     * Returns true and shows even when expired; the real SDK returns false for an expired ad.
     */
    public boolean l() {
        AdScreen.show(a_2.activity, "AdColony", () -> listener.g(this), () -> {
            if (a_2.rewardListener != null) {
                a_2.rewardListener.a(new j_2(zoneId, true));
            }
            listener.d(this);
        });
        return true;
    }
}
