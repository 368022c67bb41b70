// Stand-in for the AdColony ad SDK under the shrunk names the adapters call (d.b.a): the app options
// (b = the consent string, a = whether consent rules apply).
package d.b.a;

public class c_2 {
    public String consentString;
    public boolean consentRequired;

    public c_2 b(String consent) {
        consentString = consent;
        return this;
    }

    public c_2 a(boolean required) {
        consentRequired = required;
        return this;
    }
}
