// Stand-in for FML's mod loading, the host's entry point: finds each META-INF/neoforge.mods.toml on the class path, constructs
// the @Mod class of its modId with a new mod bus, registers its @EventBusSubscriber classes for the dist, registers Create's
// content, and posts the mod-bus events: RegisterEvent per registry, RegisterCapabilitiesEvent, then the client events.
package net.neoforged.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.simibubi.create.Create;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static final List<String> LOADED_MODS = new ArrayList<>();
    private static Dist loadedDist;

    private ModLoader() {
    }

    /**
     * Loads every mod once per process; a later call for another dist is refused.
     */
    public static synchronized List<String> load(Dist dist) {
        if (loadedDist != null) {
            if (loadedDist != dist) {
                throw new IllegalStateException("Mods were already loaded for " + loadedDist);
            }
            return LOADED_MODS;
        }
        loadedDist = dist;
        Blocks.AIR.defaultBlockState();
        Items.AIR.asItem();
        Fluids.EMPTY.getClass();
        List<IEventBus> modBuses = new ArrayList<>();
        for (Path toml : findResources("META-INF/neoforge.mods.toml")) {
            Path root = toml.getParent().getParent();
            try {
                // Only the [[mods]] entries, not the modIds that the dependency tables name.
                Matcher modId = MOD_ID.matcher(Files.readString(toml).split("\\[\\[dependencies")[0]);
                while (modId.find()) {
                    modBuses.add(construct(root, modId.group(1), dist));
                    LOADED_MODS.add(modId.group(1));
                }
            } catch (IOException | ReflectiveOperationException exception) {
                throw new IllegalStateException("Could not load the mods of " + root, exception);
            }
        }
        Create.register();
        // Only the block, item and block entity type registries get a RegisterEvent here, where
        // FML posts one for every registry.
        List<Event> events = new ArrayList<>(List.of(new RegisterEvent(Registries.BLOCK), new RegisterEvent(Registries.ITEM),
                new RegisterEvent(Registries.BLOCK_ENTITY_TYPE), new RegisterCapabilitiesEvent()));
        if (dist == Dist.CLIENT) {
            events.add(new EntityRenderersEvent.RegisterRenderers());
            events.add(new FMLClientSetupEvent());
        }
        events.forEach(event -> modBuses.forEach(bus -> bus.post(event)));
        return Collections.unmodifiableList(LOADED_MODS);
    }

    private static IEventBus construct(Path root, String modId, Dist dist) throws IOException, ReflectiveOperationException {
        IEventBus modBus = new EventBus();
        Class<?> modClass = null;
        List<Class<?>> subscribers = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace(".class", "").replace(file.getFileSystem().getSeparator(), ".");
                Class<?> type = Class.forName(name, false, ModLoader.class.getClassLoader());
                Mod mod = type.getAnnotation(Mod.class);
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                if (mod != null && mod.value().equals(modId)) {
                    modClass = type;
                } else if (subscriber != null && subscriber.modid().equals(modId) && List.of(subscriber.value()).contains(dist)) {
                    subscribers.add(type);
                }
            }
        }
        if (modClass == null) {
            throw new IllegalStateException("No @Mod class for " + modId);
        }
        // Only a public constructor taking exactly an IEventBus is used; FML also accepts
        // constructors with a ModContainer or Dist, or none.
        modClass.getConstructor(IEventBus.class).newInstance(modBus);
        for (Class<?> subscriber : subscribers) {
            (subscriber.getAnnotation(EventBusSubscriber.class).bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(subscriber);
        }
        return modBus;
    }

    /**
     * The paths of a resource in every class path root, in folders and jars alike.
     */
    public static List<Path> findResources(String name) {
        List<Path> paths = new ArrayList<>();
        try {
            for (URL url : Collections.list(ModLoader.class.getClassLoader().getResources(name))) {
                URI uri = url.toURI();
                if ("jar".equals(uri.getScheme())) {
                    try {
                        FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException ignored) {
                        // Opened by an earlier lookup.
                    }
                }
                paths.add(Path.of(uri));
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
        return paths;
    }
}
