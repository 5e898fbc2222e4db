/*
 * Test fixture around a started server with the mod loaded for the client dist. A Host holds the
 * server, its world directory, the overworld and the construction dimension's level. It offers the
 * player actions tests need: join at a position, use a block face with the main-hand item, hold an
 * item, place a host block, wrench a face to a wanted mode and tick. Mods load once per JVM in the
 * static initializer, before any Host is built.
 */
package com.example.examplemod;

import com.example.examplemod.blockentity.ConstructionBlockEntity;
import com.example.examplemod.construction.ConstructionPortMode;
import com.example.examplemod.construction.ConstructionRoomManager;
import com.example.examplemod.registry.ModItems;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

/** A started stand-in server with the mod loaded, and what its players do. */
final class Host {
    final Path directory;
    final MinecraftServer server;
    final ServerLevel overworld;
    /**
     * Null if the server has no level for the construction dimension key.
     */
    final ServerLevel room;

    static {
        // Static initializers run in the order written, so mods load before the WRENCH lookup
        // below reads the item registry.
        ModLoader.load(Dist.CLIENT);
    }

    /**
     * The item registered under the id create:wrench.
     */
    static final Item WRENCH = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("create", "wrench"));

    Host() {
        this(newDirectory());
    }

    Host(Path directory) {
        this(new MinecraftServer(directory), directory);
    }

    Host(MinecraftServer server, Path directory) {
        this.directory = directory;
        this.server = server;
        // The server is started before its levels are read.
        server.start();
        overworld = server.overworld();
        room = server.getLevel(ConstructionRoomManager.CONSTRUCTION_DIMENSION);
    }

    static Path newDirectory() {
        try {
            return Files.createTempDirectory("examplemod-test");
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    ServerPlayer join(double x, double y, double z) {
        // A fresh random UUID for each join lets several players with the same name be online
        // together.
        ServerPlayer player = new ServerPlayer(server, overworld, new GameProfile(UUID.randomUUID(), "Player"), ClientInformation.createDefault());
        player.setPos(x, y, z);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /**
     * Hits the centre of the block on the given face, with the main-hand item.
     */
    static void use(ServerPlayer player, BlockPos pos, Direction face) {
        player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    static void hold(ServerPlayer player, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
    }

    /** The player places a Construction Block from their hand at the given position. */
    ConstructionBlockEntity place(ServerPlayer player, BlockPos pos) {
        // Replaces the main-hand item with a single host item before the use.
        hold(player, new ItemStack(ModItems.CONSTRUCTION_BLOCK.get()));
        use(player, pos, Direction.UP);
        // Returns null if the use left no block entity at pos; a block entity of another type
        // throws ClassCastException.
        return (ConstructionBlockEntity) player.level().getBlockEntity(pos);
    }

    /** The player wrenches the host's face until it shows the mode. */
    static void wrenchTo(ServerPlayer player, ConstructionBlockEntity host, Direction face, ConstructionPortMode mode) {
        hold(player, new ItemStack(WRENCH));
        // At most nine clicks; it stops as soon as the face shows the mode. If the mode is never
        // reached, it returns without error and the face keeps whatever mode it reached.
        for (int click = 0; click < 9 && host.getPortMode(face) != mode; click++) {
            use(player, host.getBlockPos(), face);
        }
        // Empties the hand, so later uses by this player go through the empty-hand path.
        hold(player, ItemStack.EMPTY);
    }

    void tick(int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            server.tickServer();
        }
    }

    static List<String> messages(ServerPlayer player) {
        // The plain text of every message received so far, oldest first.
        return player.receivedMessages.stream().map(message -> message.getString()).toList();
    }
}
