// Stand-in for the AdColony ad SDK under the shrunk names the adapters call (d.b.a): the interstitial
// listener (h = filled, a = not filled, c = clicked, d = closed, e = expiring, g = opened).
package d.b.a;

public abstract class h_2 {
    public abstract void h(g_2 ad);

    public void a(l_2 zone) {
    }

    public void c(g_2 ad) {
    }

    public void d(g_2 ad) {
    }

    public void e(g_2 ad) {
    }

    public void g(g_2 ad) {
    }
}
