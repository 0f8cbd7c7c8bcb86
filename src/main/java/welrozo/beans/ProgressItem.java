package welrozo.beans;

/**
 * One coloured span of a progress bar: its colour resource and its share in per cent.
 */
public class ProgressItem {
    public int color;
    public float progressItemPercentage;
}
