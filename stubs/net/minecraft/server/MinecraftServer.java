// Stand-in for Minecraft 1.21.1's MinecraftServer: the overworld plus a level for each data/<ns>/dimension/<name>.json that names
// a known dimension type, saved data under <save dir>/data, commands, players and the tick loop with NeoForge's server events.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private static final Pattern TYPE = Pattern.compile("\"type\"\\s*:\\s*\"([^\"]+)\"");
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final Path dataFolder;
    private int tickCount;

    public MinecraftServer(Path saveDirectory) {
        dataFolder = saveDirectory.resolve("data");
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, dataFolder));
        for (Path root : ModLoader.findResources("data")) {
            try (Stream<Path> files = Files.walk(root, 3)) {
                files.filter(file -> file.getParent().getFileName().toString().equals("dimension") && file.toString().endsWith(".json"))
                        .forEach(file -> addDimension(root, file));
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
    }

    private void addDimension(Path root, Path file) {
        String namespace = root.relativize(file).getName(0).toString();
        String name = file.getFileName().toString().replace(".json", "");
        try {
            Matcher type = TYPE.matcher(Files.readString(file));
            ResourceLocation typeId = type.find() ? ResourceLocation.parse(type.group(1)) : null;
            if (typeId == null || ModLoader.findResources("data/" + typeId.getNamespace() + "/dimension_type/" + typeId.getPath() + ".json").isEmpty()) {
                throw new IllegalStateException("Unknown dimension type in " + file);
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath(namespace, name));
        // Every level gets the same data folder; Minecraft gives each non-overworld dimension its
        // own.
        levels.put(key, new ServerLevel(this, key, dataFolder));
    }

    public void start() {
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /**
     * Only ServerTickEvent.Pre is posted; NeoForge also posts ServerTickEvent.Post after the
     * levels tick.
     */
    public void tickServer() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        tickCount++;
        levels.values().forEach(ServerLevel::tick);
    }

    /**
     * Saves only the overworld's saved data and ignores all three flags; Minecraft saves the
     * chunks and data of every level.
     */
    public void saveAllChunks(boolean suppressLogs, boolean flush, boolean forced) {
        overworld().getDataStorage().save();
    }

    public int getTickCount() {
        return tickCount;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }
}
