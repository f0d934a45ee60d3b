package com.evvebex.gauges;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * A gauge drawn along an arc centred in the view, from angleStart over angleSweep degrees
 * (canvas angles: 0 points right, clockwise positive).
 */
public class ScArcGauge extends ScGauge {

    // Geometry, recomputed on every draw and used by the features.
    final RectF arcBounds = new RectF();
    float centerX;
    float centerY;
    float radius;
    /** Half the widest of the strokes, notches and pointer. */
    float halfStroke;

    public ScArcGauge(Context context) {
        super(context);
    }

    public ScArcGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScArcGauge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Returns the canvas angle of a percentage of the arc. */
    public float percentageToAngle(float percentage) {
        return angleStart + angleSweep * percentage / 100f;
    }

    float pointX(float angle, float r) {
        return centerX + r * (float) Math.cos(Math.toRadians(angle));
    }

    float pointY(float angle, float r) {
        return centerY + r * (float) Math.sin(Math.toRadians(angle));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        centerX = getPaddingLeft() + w / 2f;
        centerY = getPaddingTop() + h / 2f;
        halfStroke = Math.max(Math.max(base.painter.getStrokeWidth(),
                progress.painter.getStrokeWidth()),
                Math.max(notches.count > 0 ? notches.length : 0, 2 * pointer.radius)) / 2f;
        // Tokens sit inside the arc; only an outward offset needs room beyond the strokes.
        radius = Math.min(w, h) / 2f - halfStroke - Math.max(0f, writer.offsetY) - 1f;
        if (radius <= 0) return;
        arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        progress.startPercentage = lowPercentage;
        progress.endPercentage = highPercentage;
        for (ScFeature feature : features) {
            feature.draw(canvas, this, drawListener);
        }
    }
}
