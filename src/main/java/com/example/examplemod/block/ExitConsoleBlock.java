/*
 * Block whose empty-hand use, on the server only, hands the player and this console's position to
 * ConstructionRoomManager.exit. On the client, or for other player types, nothing happens.
 * sidedSuccess still marks the click as handled on both sides, so it goes no further.
 */
package com.example.examplemod.block;

import com.example.examplemod.construction.ConstructionRoomManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The console in a room's north wall; using it leaves the room.
 */
public final class ExitConsoleBlock extends Block {
    public ExitConsoleBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (player instanceof ServerPlayer serverPlayer) {
            ConstructionRoomManager.exit(serverPlayer, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
