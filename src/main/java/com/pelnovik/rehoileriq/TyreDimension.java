/*
 * Holds one tyre size: its rim size, name and circumference, plus a mutable checked flag that the
 * list adapter uses to track the user's choice.
 */
package com.pelnovik.rehoileriq;

public class TyreDimension {
    private int rim = 0;
    private String name = "";
    private int circumference = 0;
    private boolean checked = false;

    public int getRim() {
        return rim;
    }
    public String getRimLabel() {
        return Integer.toString(rim) + "\"";
    }
    public String getName() {
        return name;
    }
    public int getCircumference() {
        return circumference;
    }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean check) { checked = check; }

    public TyreDimension(int r, String n, int c) {
        rim = r;
        name = n;
        circumference = c;
    }

    /**
     * A null origin keeps the defaults: rim 0, empty name, circumference 0. The checked flag is
     * not copied, so a copy always starts unchecked.
     */
    public TyreDimension(TyreDimension origin) {
        if (origin == null) { return; }
        rim = origin.rim;
        name = origin.name;
        circumference = origin.circumference;
    }
}
