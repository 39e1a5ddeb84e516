/*
 * Opens driving directions to a point passed from the web layer. Coordinates are checked and
 * formatted to seven decimal places, then the Yandex Navigator app is tried through an intent
 * bound to its package. If that fails, the Yandex Maps web route is opened instead. The call
 * resolves once either activity starts, and rejects on bad coordinates or when both attempts fail.
 */
package ru.dalrario.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.Locale;

@CapacitorPlugin(name = "DalraRioNavigation")
public class DalraRioNavigationPlugin extends Plugin {
    @PluginMethod
    public void open(PluginCall call) {
        Double lat = call.getDouble("lat");
        Double lon = call.getDouble("lon");
        // Null, NaN and infinite values fail, and the bounds are inclusive: a latitude of 90.0
        // passes, but 90.0001 is rejected.
        if (!validCoordinate(lat, 90) || !validCoordinate(lon, 180)) {
            call.reject("Некорректные координаты точки.");
            return;
        }

        // Locale.ROOT keeps a dot as the decimal separator, so 55.75 becomes "55.7500000" and no
        // locale comma can break the query.
        String latString = String.format(Locale.ROOT, "%.7f", lat);
        String lonString = String.format(Locale.ROOT, "%.7f", lon);

        // Предпочтительный путь: построение маршрута в приложении
        // Яндекс.Навигатор, координаты назначения передаются через lat_to/lon_to.
        Uri navigator = Uri.parse("yandexnavi://build_route_on_map")
            .buildUpon()
            .appendQueryParameter("lat_to", latString)
            .appendQueryParameter("lon_to", lonString)
            .build();
        // Запасной путь: веб-версия Яндекс.Карт прокладывает автомобильный маршрут
        // к точке (rtt=auto), если Навигатор открыть не удалось.
        Uri maps = Uri.parse("https://yandex.ru/maps/")
            .buildUpon()
            .appendQueryParameter("rtext", "~" + latString + "," + lonString)
            .appendQueryParameter("rtt", "auto")
            .build();

        // The call is resolved or rejected inside this lambda, so it completes asynchronously
        // after open returns.
        getActivity().runOnUiThread(() -> {
            try {
                // Because setPackage names the app, a missing Navigator throws
                // ActivityNotFoundException and reaches the fallback.
                getActivity().startActivity(
                    new Intent(Intent.ACTION_VIEW, navigator).setPackage("ru.yandex.yandexnavi")
                );
                call.resolve();
                return;
            } catch (ActivityNotFoundException | SecurityException ignored) {
                // Приложение недоступно — идем в запасной вариант.
            }

            try {
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, maps));
                call.resolve();
            } catch (ActivityNotFoundException | SecurityException mapsFailed) {
                call.reject("Не удалось открыть Яндекс Карты.", mapsFailed);
            }
        });
    }

    private boolean validCoordinate(Double value, int limit) {
        return value != null && Double.isFinite(value) && Math.abs(value) <= limit;
    }
}
