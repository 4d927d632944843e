/*
 * Stand-in for the ExactRatingBar library view, which no package registry here serves: a small
 * replacement written from the app's calls, compiled with the app. It draws five stars and fills
 * the given number of them, a fraction included.
 */
package uz.jamshid.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class ExactRatingBar extends View {

    private static final int STARS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float value;

    public ExactRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStar(float value) {
        this.value = Math.max(0, Math.min(STARS, value));
        invalidate();
    }

    public float getStar() {
        return value;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (20 * getResources().getDisplayMetrics().density), heightMeasureSpec);
        setMeasuredDimension(resolveSize(height * STARS, widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getHeight(), getWidth() / (float) STARS);
        for (int i = 0; i < STARS; i++) {
            star.reset();
            for (int p = 0; p < 10; p++) {
                double angle = Math.PI / 5 * p - Math.PI / 2;
                float radius = size / (p % 2 == 0 ? 2f : 5f);
                float x = size * i + size / 2 + (float) (radius * Math.cos(angle));
                float y = size / 2 + (float) (radius * Math.sin(angle));
                if (p == 0) star.moveTo(x, y); else star.lineTo(x, y);
            }
            star.close();
            paint.setColor(Color.LTGRAY);
            canvas.drawPath(star, paint);
            float filled = Math.min(1, value - i);
            if (filled > 0) {
                canvas.save();
                canvas.clipRect(size * i, 0, size * (i + filled), size);
                paint.setColor(Color.rgb(255, 179, 0));
                canvas.drawPath(star, paint);
                canvas.restore();
            }
        }
    }
}
