package com.evvebex.gauges;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A drawable part of a gauge (base arc, progress arc, notches, text, pointer), found through
 * {@link ScGauge#findFeature(String)} by its tag. Its Paint holds the colour and stroke, and
 * drawing always uses it, so changes made through {@link #getPainter()} show on screen.
 */
public abstract class ScFeature {

    final String tag;
    final Paint painter = new Paint(Paint.ANTI_ALIAS_FLAG);

    ScFeature(String tag, int color) {
        this.tag = tag;
        painter.setColor(color);
    }

    /** Returns the Paint this feature draws with. */
    public Paint getPainter() {
        return painter;
    }

    /** Draws the feature along the gauge's arc, asking the listener (may be null) first. */
    abstract void draw(Canvas canvas, ScArcGauge gauge, ScGauge.OnDrawListener listener);
}
