/*
 * Draws a filled circle centred on the arc at the high percentage, after letting the draw listener
 * hide it, recolour it or change its radius. ScArcGauge reserves room for twice the radius when
 * sizing the arc.
 */
package com.evvebex.gauges;

import android.graphics.Canvas;

/** A small filled circle on the arc at the high value. */
public class ScPointer extends ScFeature {

    /** Passed to {@link ScGauge.OnDrawListener#onBeforeDrawPointer} before the pointer. */
    public static class PointerInfo {
        public ScPointer source;
        public boolean visible = true;
        public int color;
        public float radius;
    }

    final float radius;

    ScPointer(String tag, int color, float radius) {
        super(tag, color);
        this.radius = radius;
    }

    @Override
    void draw(Canvas canvas, ScArcGauge gauge, ScGauge.OnDrawListener listener) {
        int color = painter.getColor();
        PointerInfo info = new PointerInfo();
        info.source = this;
        info.color = color;
        info.radius = radius;
        if (listener != null) listener.onBeforeDrawPointer(info);
        // A radius of zero or below, set by the listener, draws nothing.
        if (!info.visible || info.radius <= 0) return;
        float angle = gauge.percentageToAngle(gauge.highPercentage);
        painter.setColor(info.color);
        canvas.drawCircle(gauge.pointX(angle, gauge.radius), gauge.pointY(angle, gauge.radius),
                info.radius, painter);
        // The listener's colour is undone so the Paint keeps the feature colour.
        painter.setColor(color);
    }
}
