/*
 * Registers the navigation plugin before super.onCreate, so the bridge set up there can expose it
 * to the web layer.
 */
package ru.dalrario.app;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(DalraRioNavigationPlugin.class);
        super.onCreate(savedInstanceState);
    }
}
