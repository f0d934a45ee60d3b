package com.evvebex.gauges;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The text tokens, spread evenly from 0% to 100% and drawn upright just inside the arc.
 * The token offset moves them: x along the arc (pixels, clockwise positive), y radially
 * (pixels, positive outward, negative towards the centre).
 */
public class ScWriter extends ScFeature {

    /** Passed to {@link ScGauge.OnDrawListener#onBeforeDrawToken} before each token. */
    public static class TokenInfo {
        public ScWriter source;
        public int index;
        public String text;
        public int color;
        public boolean visible = true;
    }

    String[] tokens = new String[0];
    float offsetX;
    float offsetY;

    ScWriter(String tag, int color, float textSize) {
        super(tag, color);
        painter.setTextSize(textSize);
        painter.setTextAlign(Paint.Align.CENTER);
    }

    /** Moves the tokens by x pixels along the arc and y pixels radially (negative = inward). */
    public void setTokenOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    @Override
    void draw(Canvas canvas, ScArcGauge gauge, ScGauge.OnDrawListener listener) {
        int n = tokens.length;
        if (n == 0) return;
        int color = painter.getColor();
        // Token centres sit just inside the widest stroke, then the radial offset applies.
        float r = gauge.radius - gauge.halfStroke - painter.getTextSize() / 2f + offsetY;
        float shift = r > 0 ? (float) Math.toDegrees(offsetX / r) : 0;
        float baseline = -(painter.ascent() + painter.descent()) / 2f;
        for (int i = 0; i < n; i++) {
            TokenInfo info = new TokenInfo();
            info.source = this;
            info.index = i;
            info.text = tokens[i];
            info.color = color;
            if (listener != null) listener.onBeforeDrawToken(info);
            if (!info.visible || info.text == null) continue;
            float angle = gauge.percentageToAngle(n == 1 ? 0 : i * 100f / (n - 1)) + shift;
            painter.setColor(info.color);
            canvas.drawText(info.text, gauge.pointX(angle, r), gauge.pointY(angle, r) + baseline,
                    painter);
        }
        painter.setColor(color);
    }
}
