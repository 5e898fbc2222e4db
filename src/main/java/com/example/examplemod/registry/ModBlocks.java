/*
 * Deferred registrations of the four blocks under the examplemod namespace, all with default block
 * properties. Each supplier builds its block when the registry event runs, after BLOCKS has been
 * registered on the mod bus. Until then get() on these holders has nothing to return, which is why
 * ModBlockEntities and ModItems call them only inside their own suppliers. CONSTRUCTION_SHELL is a
 * plain Block with no behaviour of its own.
 */
package com.example.examplemod.registry;

import com.example.examplemod.block.ConstructionBlock;
import com.example.examplemod.block.ConstructionInterfaceBlock;
import com.example.examplemod.block.ExitConsoleBlock;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "examplemod");
    public static final DeferredHolder<Block, ConstructionBlock> CONSTRUCTION_BLOCK = BLOCKS.register(
            "construction_block", () -> new ConstructionBlock(BlockBehaviour.Properties.of()));
    public static final DeferredHolder<Block, ConstructionInterfaceBlock> CONSTRUCTION_INTERFACE = BLOCKS.register(
            "construction_interface", () -> new ConstructionInterfaceBlock(BlockBehaviour.Properties.of()));
    // The room's walls; CommonEvents keeps them from being broken.
    public static final DeferredHolder<Block, Block> CONSTRUCTION_SHELL = BLOCKS.register(
            "construction_shell", () -> new Block(BlockBehaviour.Properties.of()));
    public static final DeferredHolder<Block, ExitConsoleBlock> EXIT_CONSOLE = BLOCKS.register(
            "exit_console", () -> new ExitConsoleBlock(BlockBehaviour.Properties.of()));

    private ModBlocks() {
    }
}
