package com.evvebex.gauges;

import android.graphics.Canvas;
import android.graphics.Paint;

/** A stroked arc between two percentages of the gauge: the base arc or the progress arc. */
public class ScCopier extends ScFeature {

    /** Passed to {@link ScGauge.OnDrawListener#onBeforeDrawCopy} before the arc is drawn. */
    public static class CopyInfo {
        public ScCopier source;
        public int index;
        public boolean visible = true;
    }

    /** Range drawn, in percent of the arc: the whole arc for the base, low to high for the progress. */
    float startPercentage;
    float endPercentage = 100;

    ScCopier(String tag, int color, float size) {
        super(tag, color);
        painter.setStyle(Paint.Style.STROKE);
        painter.setStrokeWidth(size);
    }

    @Override
    void draw(Canvas canvas, ScArcGauge gauge, ScGauge.OnDrawListener listener) {
        CopyInfo info = new CopyInfo();
        info.source = this;
        if (listener != null) listener.onBeforeDrawCopy(info);
        float from = Math.min(startPercentage, endPercentage);
        float to = Math.max(startPercentage, endPercentage);
        if (!info.visible || to <= from) return;
        float sweep = gauge.percentageToAngle(to) - gauge.percentageToAngle(from);
        canvas.drawArc(gauge.arcBounds, gauge.percentageToAngle(from), sweep, false, painter);
    }
}
