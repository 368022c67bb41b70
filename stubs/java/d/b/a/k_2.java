// Stand-in for the AdColony ad SDK under the shrunk names the adapters call (d.b.a): the reward listener.
package d.b.a;

public interface k_2 {
    void a(j_2 reward);
}
