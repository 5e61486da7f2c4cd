/*
 * Downloads a forecast for the owner's location on a background thread and hands it to the weather
 * updater. WeatherFetchTask holds the fetcher weakly, builds a request URL from the location's
 * coordinates, performs an HTTP GET and lets ForecastParser fill a fresh WeatherInfo from the
 * response stream. Back on the main thread, onPostExecute reports to the callback with error 0 on
 * success, or with -1 and an empty WeatherInfo on any failure.
 */
package app.weather;

import android.content.Context;
import android.os.AsyncTask;

import androidx.activity.DebugLog;

import app.weather.ForecastParser;

import com.welsaro.screenlock.weather.WeatherInfo;

import config.ConfigMgr;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class WeatherFetcher extends WeatherSourceBase {
    public static final int LOG_TAG = 0;
    public WeatherFetchTask fetchTask = null;

    public static final class WeatherFetchTask extends AsyncTask<Void, Void, WeatherInfo> {
        /**
         * Weak, so a pending task does not keep the fetcher alive; each use checks it for null.
         */
        public final WeakReference<WeatherFetcher> owner;

        public WeatherFetchTask(WeatherFetcher fetcher) {
            this.owner = new WeakReference<>(fetcher);
        }

        @Override
        public final WeatherInfo doInBackground(Void... voids) {
            WeatherFetcher fetcher = this.owner.get();
            if (fetcher == null) {
                return null;
            }

            HttpURLConnection connection = null;
            InputStream inputStream = null;
            // An empty string comes back when no location is set, and the URL constructor rejects
            // it, so that case ends in the MalformedURLException branch.
            String result = getForecastRequestURL(this.owner.get());
            WeatherInfo weatherInfo = null;

            URL url = null;
            try {
                url = new URL(result);
            } catch (MalformedURLException ignore) {
                DebugLog.log("b", "Incorrect URL");
                return null;
            }

            try {
                connection = (HttpURLConnection) url.openConnection();

                // Both timeouts are 10 seconds, so a stalled connection fails through the
                // IOException path instead of holding the task.
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(10000);
                connection.setRequestMethod("GET");
                connection.setDoInput(true);

                // Starts the query
                connection.connect();
                // HttpURLConnection throws IOException here for HTTP error statuses, so those
                // responses also yield null.
                inputStream = connection.getInputStream();

                // Parse the response into weatherInfo
                weatherInfo = new WeatherInfo();
                ForecastParser.parseForecast(fetcher.context, inputStream, weatherInfo);
            } catch (IOException e) {
                // Whatever the parser had filled in before the error is discarded, so the caller
                // sees null.
                weatherInfo = null;
                DebugLog.log("b", "fail to query weather info !" + e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        DebugLog.log("b", "fail to close input stream !");
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return weatherInfo;
        }

        @Override
        public final void onPostExecute(WeatherInfo result) {
            WeatherFetcher fetcher = this.owner.get();
            if (fetcher != null) {
                // Cleared first, so the fetcher stops referring to the finished task even when no
                // callback is set.
                fetcher.fetchTask = null;
                if (result == null) {
                    if (fetcher.callback != null) {
                        // A failure still passes a non-null, empty WeatherInfo with error -1, so
                        // the receiver never gets null here.
                        WeatherInfo weatherInfo = new WeatherInfo();
                        ((WeatherUpdater) fetcher.callback).onFetchFinished(weatherInfo, fetcher.location, -1);
                    }
                } else if (fetcher.callback != null) {
                    ((WeatherUpdater) fetcher.callback).onFetchFinished(result, fetcher.location, 0);
                }
            }
        }
    }

    public WeatherFetcher(Context context) {
        super(context);
    }

    /**
     * Returns an empty string when the fetcher or its location is missing, or when both
     * coordinates are exactly 0.0, which counts as unset. Otherwise it builds a One Call query
     * with the configured app id, metric units, and the minutely, hourly and alerts sections
     * excluded.
     */
    private static String getForecastRequestURL(WeatherFetcher fetcher) {
        String weatherURL = "";
        if (fetcher != null && fetcher.location != null) {
            if (fetcher.location.getLatitude() == 0.0d && fetcher.location.getLongitude() == 0.0d) {
                DebugLog.log("b", "getForecastRequestURL() latitude & longitude are not set");
                return weatherURL;
            }
            weatherURL = "https://api.openweathermap.org/data/2.5/onecall"
                    + "?appid=" + ConfigMgr.getInstance().getConfigString("v3_open_weather", "YOUR_OPENWEATHER_APP_ID") // open weather app id
                    + "&lon=" + fetcher.location.getLongitude() // longitude
                    + "&lat=" + fetcher.location.getLatitude() // latitude
                    + "&units=metric" // metric unit
                    + "&exclude=minutely,hourly,alerts";
        }
        return weatherURL;
    }
}
