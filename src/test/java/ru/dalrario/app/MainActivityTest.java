/*
 * Robolectric tests for the main activity: they check that the Capacitor bridge starts with the
 * navigation plugin, and how its open call chooses an app, validates coordinates and reports
 * errors. Each test sends a message through the page-side JavaScript interface, waits for the
 * plugin and main threads, then reads the reply and the next started intent.
 */
package ru.dalrario.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.getcapacitor.Bridge;
import com.getcapacitor.MessageHandler;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh activity and bridge.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final Bridge bridge = activity.getBridge();

    // Calls the plugin as the page does; returns what comes back to the page.
    private String open(String options) throws InterruptedException {
        ((MessageHandler) shadowOf(bridge.getWebView()).getJavascriptInterface("androidBridge")).postMessage(
            "{\"type\":\"message\",\"callbackId\":\"1\",\"pluginId\":\"DalraRioNavigation\",\"methodName\":\"open\",\"options\":" + options + "}"
        );
        // The countdown is queued on the plugin thread behind the posted call, so when await
        // returns that call has finished.
        CountDownLatch pluginThreadDone = new CountDownLatch(1);
        bridge.execute(pluginThreadDone::countDown);
        pluginThreadDone.await();
        // Runs the work the plugin posted to the main thread, including the reply script.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(bridge.getWebView()).getLastEvaluatedJavascript();
    }

    private Intent started() {
        // Returns null when nothing was started, and removes the intent it returns.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startsBridgeWithNavigationPlugin() {
        assertNotNull(bridge.getPlugin("DalraRioNavigation"));
        assertEquals("http://localhost", shadowOf(bridge.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void opensRouteInNavigator() throws InterruptedException {
        // Even under a Russian default locale, the URI must use dots: 55.75 becomes 55.7500000.
        Locale.setDefault(new Locale("ru"));
        assertTrue(open("{\"lat\":55.75,\"lon\":37.62}").contains("\"success\":true"));
        Intent navigator = started();
        assertEquals("ru.yandex.yandexnavi", navigator.getPackage());
        assertEquals("yandexnavi://build_route_on_map?lat_to=55.7500000&lon_to=37.6200000", navigator.getDataString());
    }

    @Test
    public void opensMapsWhenNavigatorIsAbsent() throws InterruptedException {
        Uri maps = Uri.parse("https://yandex.ru/maps/?rtext=~55.7500000%2C37.6200000&rtt=auto");
        // From here on, starting an activity fails unless some activity resolves the intent. Only
        // the maps URI gets one, so the navigator launch fails.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, maps), new ResolveInfo());
        assertTrue(open("{\"lat\":55.75,\"lon\":37.62}").contains("\"success\":true"));
        assertEquals(maps, started().getData());
    }

    @Test
    public void rejectsBadCoordinatesWithInclusiveBounds() throws InterruptedException {
        // Each case is half a degree out of range or has no lon. Each must return the error and
        // start nothing.
        for (String bad : new String[] {"{\"lat\":90.5,\"lon\":0}", "{\"lat\":0,\"lon\":-180.5}", "{\"lat\":0}"}) {
            assertTrue(open(bad).contains("\"message\":\"Некорректные координаты точки.\""));
            assertNull(started());
        }
        // The exact bounds 90 and -180 are accepted.
        assertTrue(open("{\"lat\":90,\"lon\":-180}").contains("\"success\":true"));
    }

    @Test
    public void rejectsWhenNothingOpens() throws InterruptedException {
        // No activity is registered, so every launch fails.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(open("{\"lat\":1,\"lon\":2}").contains("\"message\":\"Не удалось открыть Яндекс Карты.\""));
    }
}
