/*
 * Runs one scripted session from start to end and prints each step. It loads the mod for a
 * dedicated server, starts a server in a new temporary directory and joins one player. It then
 * drives block use by building the same hit result a click would make. The player places a
 * Construction Block at 0, 64, 0, uses it, lets the server run 40 ticks, then uses the block at 8,
 * 66, 0. After each step it prints the dimension and position, and at the end it prints every chat
 * message the player received.
 */
package com.example.examplemod.example;

import com.example.examplemod.registry.ModItems;
import com.mojang.authlib.GameProfile;

import java.nio.file.Files;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

/**
 * Plays the host through the stand-in in stubs/: loads the mod, starts a server, lets a player
 * place a Construction Block at 0, 64, 0, use it, then use the room's exit console.
 */
public final class RunExample {
    private RunExample() {
    }

    public static void main(String[] args) throws Exception {
        System.out.println("Loaded mods: " + ModLoader.load(Dist.DEDICATED_SERVER));
        MinecraftServer server = new MinecraftServer(Files.createTempDirectory("examplemod-world"));
        server.start();
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "Builder"), ClientInformation.createDefault());
        // The player stands at 0.5, 64, 3.5, beside the host position and not on it.
        player.setPos(0.5D, 64.0D, 3.5D);
        server.getPlayerList().placeNewPlayer(player);
        print("Joined", player);

        BlockPos host = new BlockPos(0, 64, 0);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CONSTRUCTION_BLOCK.get()));
        use(player, host);
        System.out.println("Placed " + server.overworld().getBlockState(host).getBlock() + " at " + host);

        // If placing used up the single item, the hand is now empty, so this use reaches the
        // placed block's empty-hand interaction.
        use(player, host);
        print("Used the Construction Block", player);
        // Forty ticks give the server time to process whatever the use scheduled before the next
        // lookup.
        for (int tick = 0; tick < 40; tick++) {
            server.tickServer();
        }

        BlockPos console = new BlockPos(8, 66, 0);
        // This reads from player.level(), the level the player is in now, not from the overworld.
        System.out.println("Exit console: " + player.level().getBlockState(console).getBlock());
        use(player, console);
        print("Used the exit console", player);
        player.receivedMessages.forEach(message -> System.out.println("Message: " + message.getString()));
    }

    /**
     * Hits the centre of the block on its UP face with whatever is in the main hand.
     */
    private static void use(ServerPlayer player, BlockPos pos) {
        player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /**
     * Locale.ROOT keeps a dot as the decimal mark in any default locale, with one decimal place,
     * for example 0.5, 64.0, 3.5.
     */
    private static void print(String step, ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        System.out.println(step + ": " + level.dimension().location() + " at "
                + String.format(Locale.ROOT, "%.1f, %.1f, %.1f", player.getX(), player.getY(), player.getZ()));
    }
}
