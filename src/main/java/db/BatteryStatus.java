package db;

/**
 * The battery state BatteryView reads from the sticky BATTERY_CHANGED broadcast: charging flag,
 * level and scale, and the level as a percentage of the scale.
 */
public final class BatteryStatus {
    public boolean charging;
    public int level;
    public int scale;
    public float percent;
}
