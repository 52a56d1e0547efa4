// Stand-in for the Branovex player SDK, the host that loads this plug-in: keeps the app context and the registered plug-ins.
package com.branovex.android;

import android.content.Context;

import com.branovex.android.player.PlayerControllerPlugin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PlayerSDK {
    private static final List<PlayerControllerPlugin> controllerPlugins = new CopyOnWriteArrayList<>();
    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }

    public static String getVersion() {
        return "1.0-standin";
    }

    public static void register(Plugin plugin) {
        plugin.register();
    }

    public static void register(PlayerControllerPlugin plugin) {
        controllerPlugins.add(plugin);
    }

    public static List<PlayerControllerPlugin> getControllerPlugins() {
        return controllerPlugins;
    }
}
