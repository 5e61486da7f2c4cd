package reveal;

/**
 * How a tooltip is revealed or hidden (read by RevealTooltipView.createAnimator): the kind of
 * animation (1 fade, 2 circular reveal, 3 translation, 4 translation with fade) and its length in
 * milliseconds.
 */
public final class RevealSpec {
    public int type;
    public int duration;
}
