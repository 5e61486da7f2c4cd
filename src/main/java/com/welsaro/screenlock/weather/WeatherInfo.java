package com.welsaro.screenlock.weather;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One weather reading for the floating button's weather icon: temperatures as whole-degree text
 * (Celsius and Fahrenheit), the icon code (e.g. "10d", switched to "10n" at night), and sunrise
 * and sunset in epoch milliseconds (-1 when unknown). Parcelable so the service can hand it on
 * inside a message bundle.
 */
public class WeatherInfo implements Parcelable {
    public String currentTempC;
    public String temperatureFahrenheit;
    public String minTempC;
    public String maxTempC;
    public String minTemperatureFahrenheit;
    public String maxTemperatureFahrenheit;
    public String weatherCode;
    public String conditionDescription;
    public String area;
    public long sunrise = -1;
    public long sunset = -1;

    public static final Parcelable.Creator<WeatherInfo> CREATOR = new Parcelable.Creator<WeatherInfo>() {
        @Override
        public WeatherInfo createFromParcel(Parcel in) {
            return new WeatherInfo(in);
        }

        @Override
        public WeatherInfo[] newArray(int size) {
            return new WeatherInfo[size];
        }
    };

    public WeatherInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public WeatherInfo(Parcel in) {
        currentTempC = in.readString();
        temperatureFahrenheit = in.readString();
        minTempC = in.readString();
        maxTempC = in.readString();
        minTemperatureFahrenheit = in.readString();
        maxTemperatureFahrenheit = in.readString();
        weatherCode = in.readString();
        conditionDescription = in.readString();
        area = in.readString();
        sunrise = in.readLong();
        sunset = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(currentTempC);
        dest.writeString(temperatureFahrenheit);
        dest.writeString(minTempC);
        dest.writeString(maxTempC);
        dest.writeString(minTemperatureFahrenheit);
        dest.writeString(maxTemperatureFahrenheit);
        dest.writeString(weatherCode);
        dest.writeString(conditionDescription);
        dest.writeString(area);
        dest.writeLong(sunrise);
        dest.writeLong(sunset);
    }
}
