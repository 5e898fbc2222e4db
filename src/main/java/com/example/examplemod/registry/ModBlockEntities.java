/*
 * Deferred registrations of the two block entity types, each tied to one block from ModBlocks. The
 * holders resolve only after BLOCK_ENTITY_TYPES is registered on the mod bus. Each builder
 * supplier calls the block holder's get() inside its lambda, so the block is looked up at
 * registration time, not when the class loads.
 */
package com.example.examplemod.registry;

import com.example.examplemod.blockentity.ConstructionBlockEntity;
import com.example.examplemod.blockentity.ConstructionInterfaceBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "examplemod");
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ConstructionBlockEntity>> CONSTRUCTION_BLOCK = BLOCK_ENTITY_TYPES.register(
            "construction_block", () -> BlockEntityType.Builder.of(ConstructionBlockEntity::new, ModBlocks.CONSTRUCTION_BLOCK.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ConstructionInterfaceBlockEntity>> CONSTRUCTION_INTERFACE = BLOCK_ENTITY_TYPES.register(
            "construction_interface", () -> BlockEntityType.Builder.of(ConstructionInterfaceBlockEntity::new, ModBlocks.CONSTRUCTION_INTERFACE.get()).build(null));

    private ModBlockEntities() {
    }
}
