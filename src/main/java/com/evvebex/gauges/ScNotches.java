/*
 * Draws radial ticks evenly spaced over the arc, each centred on the gauge radius, with half its
 * length inward and half outward. The draw listener sees each tick first and may hide it or
 * recolour it, and the Paint's own colour is restored afterwards.
 */
package com.evvebex.gauges;

import android.graphics.Canvas;
import android.graphics.Paint;

/** Radial ticks across the arc: count + 1 of them, from 0% to 100%. */
public class ScNotches extends ScFeature {

    /** Passed to {@link ScGauge.OnDrawListener#onBeforeDrawNotch} before each notch. */
    public static class NotchInfo {
        public ScNotches source;
        public int index;
        public boolean visible = true;
        public int color;
    }

    final int count;
    final float length;

    ScNotches(String tag, int color, int count, float length, float width) {
        super(tag, color);
        // A negative count becomes 0. That draws nothing and makes ScArcGauge leave the length out
        // when sizing the arc.
        this.count = Math.max(0, count);
        this.length = length;
        painter.setStyle(Paint.Style.STROKE);
        painter.setStrokeWidth(width);
    }

    /** Returns the number of notch intervals; count + 1 notches are drawn when it is above 0. */
    public int getCount() {
        return count;
    }

    @Override
    void draw(Canvas canvas, ScArcGauge gauge, ScGauge.OnDrawListener listener) {
        if (count <= 0) return;
        int color = painter.getColor();
        float inner = gauge.radius - length / 2f;
        float outer = gauge.radius + length / 2f;
        for (int i = 0; i <= count; i++) {
            NotchInfo info = new NotchInfo();
            info.source = this;
            info.index = i;
            info.color = color;
            if (listener != null) listener.onBeforeDrawNotch(info);
            if (!info.visible) continue;
            // Example: count 4 puts ticks at 0, 25, 50, 75 and 100 percent. With a 360 degree
            // sweep, the first and last ticks coincide.
            float angle = gauge.percentageToAngle(i * 100f / count);
            painter.setColor(info.color);
            canvas.drawLine(gauge.pointX(angle, inner), gauge.pointY(angle, inner),
                    gauge.pointX(angle, outer), gauge.pointY(angle, outer), painter);
        }
        // The loop left the last notch's colour on the shared Paint, so the feature colour is put
        // back.
        painter.setColor(color);
    }
}
