/*
 * Holds the context, target location and result callback shared by weather sources such as
 * WeatherFetcher.
 */
package app.weather;

import android.content.Context;
import android.location.Location;

public abstract class WeatherSourceBase {
    public final Context context;
    public Location location;
    public WeatherCallback callback;

    public interface WeatherCallback {}

    public WeatherSourceBase(Context context) {
        this.context = context;
    }
}
