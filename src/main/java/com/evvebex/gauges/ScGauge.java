package com.evvebex.gauges;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base gauge view: holds the value range (low and high, in percent), the features that draw
 * it and the listeners. Subclasses decide the shape and draw the features along it.
 */
public abstract class ScGauge extends View {

    /** Told whenever the high value changes. */
    public interface OnEventListener {
        void onValueChange(float value, float percentage);
    }

    /** Called before each part is drawn; what it sets in the info object is what gets drawn. */
    public interface OnDrawListener {
        void onBeforeDrawNotch(ScNotches.NotchInfo info);
        void onBeforeDrawToken(ScWriter.TokenInfo info);
        void onBeforeDrawCopy(ScCopier.CopyInfo info);
        void onBeforeDrawPointer(ScPointer.PointerInfo info);
    }

    final float angleStart;
    final float angleSweep;
    final ScCopier base;
    final ScCopier progress;
    final ScNotches notches;
    final ScWriter writer;
    final ScPointer pointer;
    /** Drawing order. */
    final ScFeature[] features;

    float lowPercentage;
    float highPercentage;
    /** The high value as last given to a setHighValue method. */
    private float highValue;
    private OnEventListener eventListener;
    OnDrawListener drawListener;

    public ScGauge(Context context) {
        this(context, null);
    }

    public ScGauge(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScGauge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float dp = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScGauges, defStyle, 0);
        try {
            angleStart = a.getFloat(R.styleable.ScGauges_angleStart, 0);
            angleSweep = a.getFloat(R.styleable.ScGauges_angleSweep, 360);
            float strokeSize = a.getDimension(R.styleable.ScGauges_strokeSize, 3 * dp);
            float progressSize = a.getDimension(R.styleable.ScGauges_progressSize, strokeSize);
            int progressColor = a.getColor(R.styleable.ScGauges_progressColor, Color.DKGRAY);
            base = new ScCopier("ScGauge_Base",
                    a.getColor(R.styleable.ScGauges_strokeColor, Color.LTGRAY), strokeSize);
            progress = new ScCopier("ScGauge_Progress", progressColor, progressSize);
            notches = new ScNotches("ScGauge_Notches",
                    a.getColor(R.styleable.ScGauges_notchesColor, Color.BLACK),
                    a.getInt(R.styleable.ScGauges_notches, 0),
                    a.getDimension(R.styleable.ScGauges_notchesLength, strokeSize), dp);
            pointer = new ScPointer("ScGauge_Pointer", progressColor, progressSize / 2f + 2 * dp);
        } finally {
            a.recycle();
        }
        writer = new ScWriter("ScGauge_Writer", Color.BLACK, 12 * dp);
        features = new ScFeature[] {base, progress, notches, writer, pointer};
    }

    /** Returns the feature with the given tag, or null. */
    public ScFeature findFeature(String tag) {
        for (ScFeature feature : features) {
            if (feature.tag.equals(tag)) return feature;
        }
        return null;
    }

    /** Sets the high value as a percentage (clamped to 0..100). */
    public void setHighValue(float percentage) {
        float p = clamp(percentage);
        setHigh(p, p);
    }

    /** Sets the high value as a value placed within start..end. */
    public void setHighValue(float value, float start, float end) {
        setHigh(value, end == start ? 0 : clamp((value - start) / (end - start) * 100f));
    }

    /** Returns the high value as last given (the percentage for the one-argument form). */
    public float getHighValue() {
        return highValue;
    }

    /** Sets where the progress arc starts, as a percentage (clamped to 0..100). */
    public void setLowValue(float percentage) {
        lowPercentage = clamp(percentage);
        invalidate();
    }

    public void setTextTokens(String[] tokens) {
        writer.tokens = tokens == null ? new String[0] : tokens.clone();
        invalidate();
    }

    /** Sets the token text size in pixels. */
    public void setTextSize(float size) {
        writer.painter.setTextSize(size);
        invalidate();
    }

    public void setOnEventListener(OnEventListener listener) {
        eventListener = listener;
    }

    public void setOnDrawListener(OnDrawListener listener) {
        drawListener = listener;
        invalidate();
    }

    private void setHigh(float value, float percentage) {
        if (value == highValue && percentage == highPercentage) return;
        highValue = value;
        highPercentage = percentage;
        invalidate();
        if (eventListener != null) eventListener.onValueChange(value, percentage);
    }

    private static float clamp(float percentage) {
        return Math.max(0f, Math.min(100f, percentage));
    }
}
