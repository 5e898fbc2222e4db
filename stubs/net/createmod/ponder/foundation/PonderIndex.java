// Stand-in for Ponder's PonderIndex: the plugins, and the scenes they register.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.List;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.foundation.registration.PonderSceneRegistry;

public final class PonderIndex {
    private static final List<PonderPlugin> PLUGINS = new ArrayList<>();
    private static PonderSceneRegistry sceneRegistry = new PonderSceneRegistry();

    private PonderIndex() {
    }

    public static void addPlugin(PonderPlugin plugin) {
        PLUGINS.add(plugin);
    }

    public static void registerAll() {
        sceneRegistry = new PonderSceneRegistry();
        PLUGINS.forEach(plugin -> plugin.registerScenes(sceneRegistry.helper(plugin.getModId())));
    }

    public static PonderSceneRegistry getSceneAccess() {
        return sceneRegistry;
    }
}
