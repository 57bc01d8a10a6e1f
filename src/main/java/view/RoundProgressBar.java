/*
 * setProgress only stores the value and calls invalidate, so drawing happens in the next onDraw.
 * onDraw sizes everything from the shorter side and reuses one Paint, switching it from stroke to
 * fill between the rings and the label.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色底环，彩色圆弧表示进度（满值 100），中间显示百分比。
 */
public class RoundProgressBar extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private int progress = 0;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float ringWidth = size / 12;
        // The stroke straddles the radius, so a 200-pixel side gives a 16.67 stroke, radius 83.33
        // and a margin of half a stroke.
        float radius = size / 2 - ringWidth;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);

        paint.setColor(Color.parseColor("#FF4CAF50"));
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // The sweep uses integer division: progress 33 gives 11880 / 100 = 118 degrees, clockwise
        // from -90, the top.
        canvas.drawArc(oval, -90, progress * 360 / 100, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(size / 5);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so this baseline puts the text's middle on cy.
        canvas.drawText(progress + "%", cx, cy - (fm.ascent + fm.descent) / 2, paint);
    }
}
