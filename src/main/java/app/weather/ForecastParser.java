package app.weather;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.welsaro.screenlock.weather.WeatherInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a forecast response (JSON with "current" and "daily") into a WeatherInfo, for
 * WeatherFetcher. Moved here from appupdate.Helpers, which stays out of the build
 * (the rest of that class implements interfaces of libraries that are not served).
 */
public final class ForecastParser {

    /**
     * On a null stream, a null context or a read error this logs and returns without touching
     * info. Later parse failures leave the fields already written in place.
     */
    public static void parseForecast(Context context, InputStream is, WeatherInfo info) {
        if (is == null) {
            androidx.activity.DebugLog.log("d", "is is null");
            return;
        }
        if (context == null) {
            androidx.activity.DebugLog.log("d", "context is null");
            return;
        }
        StringBuilder forecastJson = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line;
        try {
            // readLine drops line terminators, so the lines are joined directly into one JSON
            // text.
            while ((line = reader.readLine()) != null) {
                forecastJson.append(line);
            }
        } catch (IOException e) {
            androidx.activity.DebugLog.log("d", "parseForecastInputStream() fail to read input stream");
            return;
        }
        try {
            JSONObject rootJSO = new JSONObject(forecastJson.toString());
            // A missing "current" object or "temp" value aborts all of the remaining parsing.
            JSONObject currentJO = rootJSO.getJSONObject("current");
            double temp = currentJO.getDouble("temp");
            try {
                // Seconds are converted to milliseconds, e.g. 60 becomes 60000. If only sunrise is
                // missing, sunset is already set.
                info.sunset = currentJO.getLong("sunset") * 1000;
                info.sunrise = currentJO.getLong("sunrise") * 1000;
            } catch (JSONException e) {
                androidx.activity.DebugLog.log("d", "parseForecastInputStream() fail to parse to sunset/sunrise");
            }
            // The cast truncates toward zero: 21.7 becomes "21" and -3.6 becomes "-3".
            String tempString = String.valueOf((int) temp);
            info.currentTempC = tempString;
            String tempFahrenheit = "0";
            if (!TextUtils.isEmpty(tempString)) {
                try {
                    // This is computed from the truncated Celsius value: 21 gives 69.8, which
                    // becomes 69.
                    tempFahrenheit = String.valueOf(
                        (int) (((Float.parseFloat(tempString) * 1.8D) + 32.0D)));
                } catch (NumberFormatException e) {
                    // keeps "0"
                }
            }
            info.temperatureFahrenheit = tempFahrenheit;
            try {
                // Only the first element of "weather" is read; on failure icon keeps its previous
                // value.
                info.weatherCode = currentJO.getJSONArray("weather").getJSONObject(0).getString("icon");
            } catch (JSONException e) {
                androidx.activity.DebugLog.log("d", "parseForecastInputStream() fail to parse to icon data");
            }
            // Without today's entry both values stay at the current temperature.
            double min = temp;
            double max = temp;
            try {
                JSONArray dailyArray = rootJSO.getJSONArray("daily");
                int dailyArrayLength = dailyArray.length();
                for (int index = 0; index < dailyArrayLength; index++) {
                    JSONObject jo = dailyArray.getJSONObject(index);
                    // dt is in seconds. isToday compares it with the device's current date.
                    if (DateUtils.isToday(jo.getLong("dt") * 1000)) {
                        JSONObject tempTodayJO = jo.getJSONObject("temp");
                        double tempMin = tempTodayJO.getDouble("min");
                        double tempMax = tempTodayJO.getDouble("max");
                        // The range is widened to include the current temperature. For example,
                        // temp 25 with min 18 and max 23 gives 18 and 25.
                        min = temp > tempMin ? tempMin : temp;
                        max = temp < tempMax ? tempMax : temp;
                        break;
                    }
                }
            } catch (JSONException e) {
                // Values are assigned only at the match, so a failure on any entry leaves both at
                // the current temperature.
                androidx.activity.DebugLog.log("d", "parseForecastInputStream() fail to parse min/max temp");
            }
            info.minTempC = String.valueOf((int) min);
            info.maxTempC = String.valueOf((int) max);
            // Unlike temperatureFahrenheit, this uses the untruncated value: 18.6 gives 65.48,
            // which becomes 65.
            info.minTemperatureFahrenheit = String.valueOf(
                (int) (((min * 1.8D) + 32.0D)));
            info.maxTemperatureFahrenheit = String.valueOf(
                (int) (((max * 1.8D) + 32.0D)));
        } catch (JSONException e) {
            androidx.activity.DebugLog.log("d", "parseForecastInputStream() fail to parse to JSONObject");
        }
    }
}
