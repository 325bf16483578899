/*
 * Draws a saturation/value picker square for the hue held in hsvColor. A vertical white-to-black
 * gradient is multiplied by a horizontal white-to-hue gradient over the whole view. setHue changes
 * only the hue and invalidates, so onDraw rebuilds the horizontal gradient.
 */
package it.zenreno.libs.supportutils.widgetcolordialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class WidgetColorSquare extends View {
    /**
     * Hue, saturation and value; only index 0 changes here, so the right edge is always the fully
     * saturated, full-brightness hue.
     */
    public final float hsvColor[] = new float[]{1, 1, 1};
    public Paint           paint;
    public LinearGradient  verticalGradient;

    public WidgetColorSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Made once, on the first draw, from the height measured then; a later height change keeps
        // the old vertical gradient.
        if (paint == null) {
            paint = new Paint();
            verticalGradient = new LinearGradient(0, 0, 0,
                                                  getMeasuredHeight(),
                                                  Color.WHITE,
                                                  Color.BLACK,
                                                  Shader.TileMode.CLAMP);
        }

        final int rgb = Color.HSVToColor(hsvColor);
        LinearGradient horizontalGradient = new LinearGradient(0,
                                                               0,
                                                               getMeasuredWidth(),
                                                               0,
                                                               Color.WHITE,
                                                               rgb,
                                                               Shader.TileMode.CLAMP);
        // Multiplying means the top row runs white to hue, and the bottom row is black because
        // black times any color is black.
        ComposeShader shader = new ComposeShader(verticalGradient,
                                                 horizontalGradient,
                                                 PorterDuff.Mode.MULTIPLY);
        paint.setShader(shader);
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);
    }

    public void setHue(float hue) {
        hsvColor[0] = hue;
        invalidate();
    }
}
