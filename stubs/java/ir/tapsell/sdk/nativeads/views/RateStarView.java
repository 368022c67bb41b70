// Stand-in for the Tapsell ad SDK: the star rating of a native ad, drawn as five squares.
package ir.tapsell.sdk.nativeads.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RateStarView extends View {
    private final Paint paint = new Paint();
    private int fullColor = Color.YELLOW;
    private int emptyColor = Color.GRAY;
    /**
     * Fixed at four here, where the real view draws the ad's own rating.
     */
    private final int rating = 4;

    public RateStarView(Context context) {
        super(context);
    }

    public RateStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The stroke setting is ignored here.
     */
    public void setStrokeEnabled(boolean enabled) {
    }

    public void setFullColor(int color) {
        fullColor = color;
        invalidate();
    }

    public void setEmptyColor(int color) {
        emptyColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float side = Math.min(getWidth() / 5f, getHeight());
        for (int i = 0; i < 5; i++) {
            paint.setColor(i < rating ? fullColor : emptyColor);
            canvas.drawRect(i * side + 1, 1, (i + 1) * side - 1, side - 1, paint);
        }
    }
}
