/*
 * Holds hand colors, tick color and count, hand width and length, pivot radius, face alpha, and a
 * scale that starts at 1.
 */
package app.base;

public final class ClockHandStyle {

    public int hourHandColor;
    public int minuteHandColor;
    public int secondHandColor;

    public int ticksColor;
    public int tickCount;

    public float handWidth;
    public float handLength;

    public float pivotRadius;
    public int faceAlpha;

    public float scale;

    public ClockHandStyle() {
        this.scale = 1;
    }
}
