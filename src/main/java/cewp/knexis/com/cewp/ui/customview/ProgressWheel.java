/*
 * Redraws itself frame after frame while spinning. Each onDraw paints the arc at angle, moves
 * angle on and asks for the next frame, and the loop ends at the first onDraw after stopSpinning.
 */
package cewp.knexis.com.cewp.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A turning arc that shows a load in progress: spin() starts it, stopSpinning() stops it.
 */
public class ProgressWheel extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean spinning = false;
    private float angle = 0;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x3F, 0x51, 0xB5));
        paint.setStyle(Paint.Style.STROKE);
        // 4 dp in pixels: 8 px on a density-2 screen.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        angle = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        // Inset by the stroke width so the stroke, which is centred on the arc's edge, stays
        // inside the view.
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, 270, false, paint);
        if (spinning) {
            // 10 degrees a frame, so a full turn takes 36 frames; % 360 keeps angle from 0 to 350.
            angle = (angle + 10) % 360;
            postInvalidateOnAnimation();
        }
    }
}
