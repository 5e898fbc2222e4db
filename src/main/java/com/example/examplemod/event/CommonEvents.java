/*
 * Connects the construction-room feature to NeoForge events. It exposes item and fluid handlers on
 * construction blocks and interface blocks, and it blocks natural spawns in the construction
 * dimension. It passes expiring item stacks to ConstructionBlockItem.destroyPackedRoom and
 * protects room structure blocks from being broken. Server start turns debug output off and cleans
 * up orphaned rooms, and every server tick advances the active rooms. A logout from inside the
 * construction dimension calls exit. All handlers are static and keep no state of their own, and
 * the debug flag and room state live in ConstructionRoomManager.
 */
package com.example.examplemod.event;

import com.example.examplemod.block.ConstructionInterfaceBlock;
import com.example.examplemod.blockentity.ConstructionBlockEntity;
import com.example.examplemod.blockentity.ConstructionInterfaceBlockEntity;
import com.example.examplemod.construction.ConstructionPortMode;
import com.example.examplemod.construction.ConstructionRoomManager;
import com.example.examplemod.item.ConstructionBlockItem;
import com.example.examplemod.registry.ModBlockEntities;
import com.example.examplemod.registry.ModBlocks;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.item.ItemExpireEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Holds only static handlers, so the private constructor keeps it from being instantiated.
 */
public final class CommonEvents {
    private CommonEvents() {
    }

    /**
     * Construction blocks hand out their per-side external handlers. A query with a null side gets
     * no handler, so sideless lookups see nothing.
     */
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK,
                ModBlockEntities.CONSTRUCTION_BLOCK.get(),
                (blockEntity, side) -> side == null ? null : blockEntity.getExternalItemHandler(side)
        );
        event.registerBlockEntity(
                Capabilities.FluidHandler.BLOCK,
                ModBlockEntities.CONSTRUCTION_BLOCK.get(),
                (blockEntity, side) -> side == null ? null : blockEntity.getExternalFluidHandler(side)
        );
        // The item handler is null on a client level and null for any side other than the block's
        // FACING. It is the item proxy only when the port mode is ITEM_INPUT or ITEM_OUTPUT. For
        // example, a FLUID_INPUT interface queried on its facing side gets null here.
        event.registerBlock(
                Capabilities.ItemHandler.BLOCK,
                (level, pos, state, blockEntity, side) -> {
                    if (!(level instanceof ServerLevel)) {
                        return null;
                    }
                    // Only the interface's facing side exposes a handler
                    if (side == null || side != state.getValue(ConstructionInterfaceBlock.FACING)) {
                        return null;
                    }
                    return blockEntity instanceof ConstructionInterfaceBlockEntity interfaceBlockEntity
                            && (interfaceBlockEntity.getPortMode() == ConstructionPortMode.ITEM_INPUT
                            || interfaceBlockEntity.getPortMode() == ConstructionPortMode.ITEM_OUTPUT)
                            ? interfaceBlockEntity.getItemHandlerProxy()
                            : null;
                },
                ModBlocks.CONSTRUCTION_INTERFACE.get()
        );
        // Mirrors the item provider, but only the FLUID_INPUT and FLUID_OUTPUT modes get the fluid
        // proxy. Port modes checked in the two providers do not overlap, so no interface exposes
        // both capability kinds.
        event.registerBlock(
                Capabilities.FluidHandler.BLOCK,
                (level, pos, state, blockEntity, side) -> {
                    if (!(level instanceof ServerLevel)) {
                        return null;
                    }
                    if (side == null || side != state.getValue(ConstructionInterfaceBlock.FACING)) {
                        return null;
                    }
                    return blockEntity instanceof ConstructionInterfaceBlockEntity interfaceBlockEntity
                            && (interfaceBlockEntity.getPortMode() == ConstructionPortMode.FLUID_INPUT
                            || interfaceBlockEntity.getPortMode() == ConstructionPortMode.FLUID_OUTPUT)
                            ? interfaceBlockEntity.getFluidHandlerProxy()
                            : null;
                },
                ModBlocks.CONSTRUCTION_INTERFACE.get()
        );
    }

    @SubscribeEvent
    public static void onSpawnPlacementCheck(MobSpawnEvent.SpawnPlacementCheck event) {
        // Spawn checks on non-server levels or in any other dimension are left at their default
        // result.
        if (!(event.getLevel() instanceof ServerLevel level) || !level.dimension().equals(ConstructionRoomManager.CONSTRUCTION_DIMENSION)) {
            return;
        }
        // No natural mob spawning inside the construction dimension
        if (event.getSpawnType() == MobSpawnType.NATURAL
                || event.getSpawnType() == MobSpawnType.CHUNK_GENERATION
                || event.getSpawnType() == MobSpawnType.PATROL) {
            // FAIL vetoes placement only for the three listed spawn types. Spawns of any other
            // type keep their default result, even inside the construction dimension.
            event.setResult(MobSpawnEvent.SpawnPlacementCheck.Result.FAIL);
        }
    }

    /**
     * LOWEST priority lets other listeners add extra life first. The packed room is only handled
     * once no listener has extended the item's life, that is when getExtraLife is zero or less.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onItemExpire(ItemExpireEvent event) {
        if (event.getExtraLife() > 0) {
            return;
        }
        if (!(event.getEntity().level() instanceof ServerLevel level)) {
            return;
        }
        // Hands the expiring stack to destroyPackedRoom, which decides from the stack itself what
        // to destroy.
        ConstructionBlockItem.destroyPackedRoom(event.getEntity().getItem(), level);
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Debug output starts off on every server start, whatever it was last set to by
        // /factorydebug.
        ConstructionRoomManager.setDebugEnabled(false);
        // Runs once the server has fully started, so cleanup gets the complete server instance.
        ConstructionRoomManager.cleanupOrphanedRooms(event.getServer());
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The bare command reports the flag and returns 1 when it is on and 0 when it is off, so
        // the result value mirrors the state. The on and off subcommands set the flag and always
        // return 1.
        event.getDispatcher().register(
                Commands.literal("factorydebug")
                        .executes(context -> {
                            boolean enabled = ConstructionRoomManager.isDebugEnabled();
                            context.getSource().sendSuccess(
                                    () -> Component.literal("工厂调试输出当前已" + (enabled ? "开启" : "关闭") + "。使用 /factorydebug on 或 /factorydebug off。"),
                                    false
                            );
                            return enabled ? 1 : 0;
                        })
                        .then(Commands.literal("on")
                                .executes(context -> {
                                    ConstructionRoomManager.setDebugEnabled(true);
                                    context.getSource().sendSuccess(() -> Component.literal("工厂调试输出已开启。"), false);
                                    return 1;
                                }))
                        .then(Commands.literal("off")
                                .executes(context -> {
                                    ConstructionRoomManager.setDebugEnabled(false);
                                    context.getSource().sendSuccess(() -> Component.literal("工厂调试输出已关闭。"), false);
                                    return 1;
                                }))
        );
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Pre event) {
        // Runs in the Pre phase, so active rooms advance at the start of every server tick.
        ConstructionRoomManager.tickActiveRooms(event.getServer());
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Room structure blocks can never be broken
        if (event.getState().is(ModBlocks.CONSTRUCTION_SHELL.get())
                || event.getState().is(ModBlocks.CONSTRUCTION_INTERFACE.get())
                || event.getState().is(ModBlocks.EXIT_CONSOLE.get())) {
            // Cancels the break for every player, and the return skips the dismantle check below.
            event.setCanceled(true);
            return;
        }
        // A construction block breaks only when its block entity allows dismantling on the server
        // level. Otherwise the break is cancelled and the not_empty message appears on the action
        // bar (true means overlay). On a non-server level, or without a ConstructionBlockEntity at
        // the position, the break goes ahead.
        if (event.getState().is(ModBlocks.CONSTRUCTION_BLOCK.get())
                && event.getLevel().getBlockEntity(event.getPos()) instanceof ConstructionBlockEntity blockEntity
                && event.getLevel() instanceof ServerLevel serverLevel
                && !blockEntity.canDismantle(serverLevel)) {
            event.setCanceled(true);
            event.getPlayer().displayClientMessage(Component.translatable("message.examplemod.construction.not_empty"), true);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Only players still in the construction dimension are exited, using their current block
        // position.
        if (player.level().dimension().equals(ConstructionRoomManager.CONSTRUCTION_DIMENSION)) {
            ConstructionRoomManager.exit(player, player.blockPosition());
        }
    }
}
