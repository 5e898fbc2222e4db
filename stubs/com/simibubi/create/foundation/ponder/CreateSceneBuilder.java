// Stand-in for Create 6's CreateSceneBuilder: changes the scene's world at once; sections, effects and speeds are not drawn.
package com.simibubi.create.foundation.ponder;

import java.util.function.Consumer;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.foundation.PonderSceneBuilder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class CreateSceneBuilder extends PonderSceneBuilder {
    public CreateSceneBuilder(SceneBuilder baseSceneBuilder) {
        super(baseSceneBuilder.getScene());
    }

    public WorldInstructions world() {
        return new WorldInstructions(getScene().getWorld());
    }

    public EffectInstructions effects() {
        return new EffectInstructions();
    }

    public static class WorldInstructions {
        private final PonderLevel world;

        WorldInstructions(PonderLevel world) {
            this.world = world;
        }

        public void showSection(Selection selection, Direction fadeInDirection) {
        }

        /**
         * spawnParticles is ignored here; in Create, true spawns block-break particles for the
         * replaced blocks.
         */
        public void setBlocks(Selection selection, BlockState state, boolean spawnParticles) {
            selection.forEach(pos -> world.setBlock(pos, state, Block.UPDATE_ALL));
        }

        public void setBlock(BlockPos pos, BlockState state, boolean spawnParticles) {
            world.setBlock(pos, state, Block.UPDATE_ALL);
        }

        public <T extends BlockEntity> void modifyBlockEntityNBT(Selection selection, Class<T> type, Consumer<CompoundTag> apply) {
            for (BlockPos pos : selection) {
                BlockEntity blockEntity = world.getBlockEntity(pos);
                if (type.isInstance(blockEntity)) {
                    CompoundTag tag = blockEntity.saveWithFullMetadata(world.registryAccess());
                    apply.accept(tag);
                    blockEntity.loadWithComponents(tag, world.registryAccess());
                }
            }
        }

        public void setKineticSpeed(Selection selection, float speed) {
            selection.forEach(pos -> {
                if (world.getBlockEntity(pos) instanceof KineticBlockEntity kinetic) {
                    kinetic.setSpeed(speed);
                }
            });
        }
    }

    public static class EffectInstructions {
        public void rotationSpeedIndicator(BlockPos pos) {
        }

        public void indicateSuccess(BlockPos pos) {
        }
    }
}
