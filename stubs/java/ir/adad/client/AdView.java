// Stand-in for the Adad ad SDK (ir.adad.client): an ad view. It loads when made and shows a labelled placeholder.
package ir.adad.client;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import standin.AdScreen;

public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        AdScreen.post(() -> {
            if (Adad.noFill) {
                setVisibility(View.GONE);
                if (listener != null) listener.onAdFailedToLoad();
                return;
            }
            addView(AdScreen.label(context, "Adad test banner"));
            if (listener != null) listener.onAdLoaded();
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }
}
