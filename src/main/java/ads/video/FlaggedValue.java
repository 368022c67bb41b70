/*
 * Immutable pair of a string value and a boolean flag, both fixed when the object is constructed.
 */
package ads.video;

public class FlaggedValue {
    public final String value;
    public final boolean flag;

    public FlaggedValue(String value, boolean flag) {
        this.value = value;
        this.flag = flag;
    }

    public String getValue() {
        return this.value;
    }

    public boolean getFlag() {
        return this.flag;
    }
}
