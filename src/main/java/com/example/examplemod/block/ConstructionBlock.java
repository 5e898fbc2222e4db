/*
 * Host block that passes player input on the server to its ConstructionBlockEntity. An empty-hand
 * use enters the room, or asks it to dismantle while the player sneaks, and the wrench's own
 * handlers cycle the clicked face's port or pack the room. It also answers the world's redstone
 * and kinetic queries by asking the block entity about the face in question, so the port settings
 * stored there decide which faces give a signal and which carry a shaft. Each handler acts only
 * for a ServerPlayer and a block entity of the expected type; otherwise it does nothing and still
 * reports success.
 */
package com.example.examplemod.block;

import com.example.examplemod.blockentity.ConstructionBlockEntity;
import com.example.examplemod.registry.ModBlockEntities;
import com.simibubi.create.content.equipment.wrench.WrenchItem;
import com.simibubi.create.content.kinetics.base.KineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The host block of a construction room: use enters the room, sneak-use with an empty hand
 * dismantles it, the wrench cycles the clicked face's port and sneak-wrenching packs the room.
 */
public final class ConstructionBlock extends KineticBlock implements IBE<ConstructionBlockEntity> {
    public ConstructionBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // The wrench is left to its own use, which calls onWrenched or onSneakWrenched.
        return stack.getItem() instanceof WrenchItem
                ? ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION
                : super.useItemOn(stack, state, level, pos, player, hand, hitResult);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Both checks must pass, so on the client, or when the block entity is missing or of
        // another type, the use does nothing.
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof ConstructionBlockEntity host) {
            if (player.isShiftKeyDown()) {
                host.tryDismantle(serverPlayer);
            } else {
                host.enter(serverPlayer);
            }
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server, so the click is not
        // passed on even when nothing was done.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        if (context.getPlayer() instanceof ServerPlayer player
                && context.getLevel().getBlockEntity(context.getClickedPos()) instanceof ConstructionBlockEntity host) {
            // The mode is read after cycling, so the action-bar message (the true flag) shows the
            // face's new mode.
            host.cyclePort(context.getClickedFace());
            player.displayClientMessage(Component.translatable(host.getPortMode(context.getClickedFace()).translationKey()), true);
        }
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }

    @Override
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        if (context.getPlayer() instanceof ServerPlayer player
                && context.getLevel().getBlockEntity(context.getClickedPos()) instanceof ConstructionBlockEntity host) {
            host.tryPackForMigration(player);
        }
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Runs only when the block becomes a different block; a state change of this same block
        // keeps the room. It must come before super.onRemove, which removes the block entity when
        // the block changes.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof ConstructionBlockEntity host) {
            host.onHostRemoved();
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        // Every state is a signal source, so neighbours always ask getSignal, which returns 0 for
        // faces with no output.
        return true;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // The direction points from the reading neighbour to this block, so the face is its opposite.
        return level.getBlockEntity(pos) instanceof ConstructionBlockEntity host ? host.getExternalRedstoneSignal(direction.getOpposite()) : 0;
    }

    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        // With no block entity, or one of another type, no face has a shaft.
        return world.getBlockEntity(pos) instanceof ConstructionBlockEntity host && host.hasExternalKineticConnection(face);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        // The axis is Y for every state, whichever faces the block entity reports as connected.
        return Direction.Axis.Y;
    }

    @Override
    public Class<ConstructionBlockEntity> getBlockEntityClass() {
        return ConstructionBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends ConstructionBlockEntity> getBlockEntityType() {
        // Resolved through the deferred holder, so it is only valid once registration has run.
        return ModBlockEntities.CONSTRUCTION_BLOCK.get();
    }
}
