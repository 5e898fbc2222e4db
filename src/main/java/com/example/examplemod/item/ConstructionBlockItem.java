/*
 * Block item for the host block that can carry a packed room. createMigrationStack saves the host
 * block entity's data into the stack's BLOCK_ENTITY_DATA and adds a migration token. place first
 * checks with ConstructionRoomManager that the room id and token can still be claimed, then claims
 * the room for the new position only once placement succeeds. A stack missing either UUID places
 * like an ordinary block item. destroyPackedRoom lets the manager remove the room that a packed
 * stack refers to.
 */
package com.example.examplemod.item;

import com.example.examplemod.blockentity.ConstructionBlockEntity;
import com.example.examplemod.construction.ConstructionRoomManager;
import com.example.examplemod.registry.ModItems;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;

/**
 * The Construction Block item. A packed stack carries the host's saved data, with its room id, and
 * the one-use migration token; placing it claims that room for the new position.
 */
public final class ConstructionBlockItem extends BlockItem {
    /**
     * Read back from the saved block entity data; createMigrationStack writes only the token
     * itself, so this key is present only if saveToItem wrote it.
     */
    private static final String ROOM_ID = "RoomId";
    private static final String MIGRATION_TOKEN = "MigrationToken";

    public ConstructionBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    public static ItemStack createMigrationStack(ConstructionBlockEntity blockEntity, UUID migrationToken) {
        ItemStack stack = new ItemStack(ModItems.CONSTRUCTION_BLOCK.get());
        // The block entity must be in a level, because getLevel() supplies the registry access
        // used for saving.
        blockEntity.saveToItem(stack, blockEntity.getLevel().registryAccess());
        // CustomData.update copies the stored tag, adds the token and writes the result back onto
        // the stack.
        CustomData.update(DataComponents.BLOCK_ENTITY_DATA, stack, tag -> tag.putUUID(MIGRATION_TOKEN, migrationToken));
        return stack;
    }

    /**
     * Removes the room that the stack carries, if it is still packed under the stack's token.
     */
    public static void destroyPackedRoom(ItemStack stack, ServerLevel level) {
        // copyTag means reading never changes the stack; a stack without data gives an empty tag,
        // which fails the checks below.
        CompoundTag tag = stack.getOrDefault(DataComponents.BLOCK_ENTITY_DATA, CustomData.EMPTY).copyTag();
        // The stack must be this item and carry both UUIDs, or nothing is removed.
        if (stack.is(ModItems.CONSTRUCTION_BLOCK.get()) && tag.hasUUID(ROOM_ID) && tag.hasUUID(MIGRATION_TOKEN)) {
            ConstructionRoomManager.destroyPackedRoom(level.getServer(), tag.getUUID(ROOM_ID), tag.getUUID(MIGRATION_TOKEN));
        }
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        CompoundTag tag = context.getItemInHand().getOrDefault(DataComponents.BLOCK_ENTITY_DATA, CustomData.EMPTY).copyTag();
        // Client placements and unpacked stacks take the normal path; only the server claims
        // rooms.
        if (!(context.getLevel() instanceof ServerLevel level) || !tag.hasUUID(ROOM_ID) || !tag.hasUUID(MIGRATION_TOKEN)) {
            return super.place(context);
        }
        UUID roomId = tag.getUUID(ROOM_ID);
        UUID token = tag.getUUID(MIGRATION_TOKEN);
        // A token that was already used, or a room that is gone, places nothing.
        if (!ConstructionRoomManager.canClaim(level.getServer(), roomId, token)) {
            // The player is null for placements made without one, and then no message is shown.
            if (context.getPlayer() != null) {
                context.getPlayer().displayClientMessage(Component.translatable("message.examplemod.construction.migration_invalid"), true);
            }
            return InteractionResult.FAIL;
        }
        // The position is captured first and given to claim once placement has finished.
        BlockPos pos = context.getClickedPos();
        InteractionResult result = super.place(context);
        // claim runs only if the block was actually placed; a failed placement leaves the room
        // unclaimed.
        if (result.consumesAction()) {
            ConstructionRoomManager.claim(level, pos, roomId, token);
        }
        return result;
    }
}
