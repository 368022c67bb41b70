// Stand-in for the Adad ad SDK (ir.adad.client): the banner view.
package ir.adad.client;

import android.content.Context;
import android.util.AttributeSet;

public class Banner extends AdView {
    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
