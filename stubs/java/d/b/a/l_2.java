// Stand-in for the AdColony ad SDK under the shrunk names the adapters call (d.b.a): a zone.
package d.b.a;

public class l_2 {
}
