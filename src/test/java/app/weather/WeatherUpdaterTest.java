/*
 * Checks that the floating weather icon shows no temperature and makes no request while the device
 * has no location. Once a location is available, a screen-on must lead to one request to the
 * weather API, whose answer fills the temperature. HTTPS in this JVM goes through a handler that
 * records the URL and returns a fixed reply, so the test sees both the request and what the icon
 * renders. The icon is saved before the service is enabled and built. The looper is advanced by
 * time because the app's work is delayed or runs on a background thread.
 */
package app.weather;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.TextView;

import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.Launcher;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.FloatingShortcutService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ui.ShortcutIconHelper;
import app.util.AppSettings;
import connectivity.ConnectivityMonitor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherUpdaterTest {

    /** Requests that reached the stand-in for the weather server. */
    static final List<String> requests = new CopyOnWriteArrayList<>();

    @Test
    public void weatherIconShowsTheServersTemperatureOnlyWithALocation() throws Exception {
        // The handler factory must be installed before the app opens any connection; it can be set
        // only once per JVM, hence the catch in that method.
        standInForWeatherServer();
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        AppSettings.getInstance().refresh(); // settings of this test's application (the singletons outlive a test)
        // Starts with no listener on the process-wide connectivity monitor, whose instance
        // outlives earlier tests.
        ConnectivityMonitor.getInstance().listener = null;
        ShadowSettings.setCanDrawOverlays(true);
        // Takes the first icon of list 2 whose source type is 3 and saves it with shortcut type 2
        // and Celsius on; the service built next shows this icon's temperature and status views,
        // which are looked up below.
        IconInfo icon = ShortcutIconHelper.getInstance().getIconList(2).stream()
                .filter(i -> i.mSourceType == 3).findFirst().get();
        icon.mShortcutType = 2;
        icon.mIsCelsius = true;
        ShortcutIconHelper.saveShortcutIcon(app, icon);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setLocationEnabled(false);

        // no location: the icon tells so and shows no weather
        FloatingShortcutService.enableService(app);
        FloatingShortcutService service = Robolectric.buildService(FloatingShortcutService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        // Six seconds of looper time let the service's delayed work run until it reports the
        // missing location.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        TextView temp = service.floatingRoot.findViewById(R.id.current_temp);
        TextView status = service.floatingRoot.findViewById(R.id.status);
        assertEquals(app.getString(R.string.location_unavailable), status.getText().toString());
        assertEquals("", temp.getText().toString());
        // Nothing reached the handler while location was off.
        assertTrue(requests.isEmpty());

        // with a location, the next screen-on asks the server and shows its temperature
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Sent while location is enabled and permitted, so the screen-on handling can ask for a
        // location; the location itself is delivered after this idle.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(getMainLooper()).idle();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(48.5);
        here.setLongitude(9.25);
        here.setTime(System.currentTimeMillis());
        // Both timestamps are set to now, so the location is recent by either clock.
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(here);
        // Polls up to 100 rounds, each of 20 ms real sleep and 100 ms looper time, and stops once
        // the temperature text is non-empty; a reply that never arrives fails the assertion below
        // after about 2 s.
        for (int i = 0; i < 100 && temp.getText().length() == 0; i++) {
            Thread.sleep(20); // the request runs on the AsyncTask's thread
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The reply's temp of 21.7 appears as 21 with a degree sign: the fraction is cut off, not
        // rounded.
        assertEquals("21\u00b0", temp.getText().toString());
        assertEquals(1, requests.size());
        assertTrue(requests.get(0).startsWith("https://api.openweathermap.org/data/2.5/onecall?"));
        // The parameters come from the simulated location, with longitude 9.25 before latitude
        // 48.5.
        assertTrue(requests.get(0).contains("&lon=9.25&lat=48.5"));
        // Stops the service and turns the enabled flag back off.
        service.onDestroy();
        AppSettings.getInstance().prefs.putBoolean("FloatingShortcutEnabled", false);
    }

    /** Answers the app's weather request with a reply of the server's shape; nothing else is reachable. */
    private static void standInForWeatherServer() {
        try {
            // Returning null for every protocol other than https leaves those protocols to the
            // JVM's default handlers.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) {
                    return new HttpURLConnection(url) {
                        @Override
                        public void connect() throws IOException {
                            // Only the weather host answers; a connection to any other host fails
                            // on connect, as if offline.
                            if (!"api.openweathermap.org".equals(url.getHost())) {
                                throw new IOException("no network");
                            }
                            // Runs on the app's background thread; the list is copy-on-write so
                            // that the test thread can read it at the same time.
                            requests.add(url.toString());
                        }

                        @Override
                        public InputStream getInputStream() {
                            // Every request gets the same JSON reply: a current block with temp
                            // 21.7 and one weather entry, and an empty daily array.
                            return new ByteArrayInputStream(("{\"current\":{\"dt\":1,\"temp\":21.7,\"sunrise\":0,"
                                    + "\"sunset\":4102444800,\"weather\":[{\"id\":800,\"main\":\"Clear\",\"icon\":\"01d\"}]},"
                                    + "\"daily\":[]}").getBytes(StandardCharsets.UTF_8));
                        }

                        @Override
                        public void disconnect() {
                        }

                        @Override
                        public boolean usingProxy() {
                            return false;
                        }
                    };
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier run in this JVM
        }
    }
}
