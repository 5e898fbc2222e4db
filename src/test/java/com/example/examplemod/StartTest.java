/*
 * Checks, in one test, that building a Host leaves the mod's blocks, item and block entity types
 * registered under the examplemod namespace. It then places the construction block in the host's
 * overworld and expects a block entity of the registered type there. After cycling that block
 * entity's up port, it expects an item handler capability on the up face. Last, it expects the
 * host to hold a room level whose dimension is the construction dimension that
 * ConstructionRoomManager exposes.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.example.examplemod.block.ConstructionBlock;
import com.example.examplemod.block.ConstructionInterfaceBlock;
import com.example.examplemod.block.ExitConsoleBlock;
import com.example.examplemod.blockentity.ConstructionBlockEntity;
import com.example.examplemod.blockentity.ConstructionInterfaceBlockEntity;
import com.example.examplemod.construction.ConstructionRoomManager;
import com.example.examplemod.item.ConstructionBlockItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.capabilities.Capabilities;
import org.junit.jupiter.api.Test;

class StartTest {
    /**
     * Every lookup goes through this, so a path such as construction_block becomes
     * examplemod:construction_block.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("examplemod", path);
    }

    @Test
    void loadingRegistersContentAndCapabilitiesAndStartingMakesTheRoomLevel() {
        Host host = new Host();
        assertInstanceOf(ConstructionBlock.class, BuiltInRegistries.BLOCK.get(id("construction_block")));
        assertInstanceOf(ConstructionInterfaceBlock.class, BuiltInRegistries.BLOCK.get(id("construction_interface")));
        // For the shell only registration is checked: the block found by the id must map back to
        // that same id, so a missing entry makes the ids differ.
        assertEquals(id("construction_shell"), BuiltInRegistries.BLOCK.getKey(BuiltInRegistries.BLOCK.get(id("construction_shell"))));
        assertInstanceOf(ExitConsoleBlock.class, BuiltInRegistries.BLOCK.get(id("exit_console")));
        assertInstanceOf(ConstructionBlockItem.class, BuiltInRegistries.ITEM.get(id("construction_block")));
        BlockPos pos = new BlockPos(0, 64, 0);
        // Flag 3 is Block.UPDATE_ALL; the next assertion relies on this placement having created
        // the block entity at pos.
        host.overworld.setBlock(pos, BuiltInRegistries.BLOCK.get(id("construction_block")).defaultBlockState(), 3);
        ConstructionBlockEntity blockEntity = assertInstanceOf(ConstructionBlockEntity.class, host.overworld.getBlockEntity(pos));
        assertEquals(BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id("construction_block")), blockEntity.getType());
        // The interface block is never placed; only its block entity type is checked, by asking it
        // to create an instance directly.
        assertInstanceOf(ConstructionInterfaceBlockEntity.class, BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id("construction_interface"))
                .create(pos, BuiltInRegistries.BLOCK.get(id("construction_interface")).defaultBlockState()));
        // The up port is cycled three times before the capability is queried on the up face, so
        // that assertion depends on the state reached after the third cycle.
        blockEntity.cyclePort(Direction.UP);
        blockEntity.cyclePort(Direction.UP);
        blockEntity.cyclePort(Direction.UP);
        assertNotNull(host.overworld.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP));
        // The host must already hold the room level here, with no further call made on it.
        assertNotNull(host.room);
        assertEquals(id("construction"), host.room.dimension().location());
        assertEquals(ConstructionRoomManager.CONSTRUCTION_DIMENSION, host.room.dimension());
    }
}
