// Stand-in for Minecraft 1.21.1's Level: a block map, block entities and an entity list, with NeoForge's capability lookup.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.BlockCapability;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getGameTime() {
        return gameTime;
    }

    public RegistryAccess registryAccess() {
        // Returns RegistryAccess.EMPTY rather than the server's registries.
        return RegistryAccess.EMPTY;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public Map<BlockPos, BlockEntity> blockEntities() {
        return blockEntities;
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return new LevelChunk(this, new ChunkPos(pos));
    }

    /**
     * Puts the state, lets the old block react to its removal (which drops its block entity), and
     * creates the new block's entity. Returns false when the state was already there.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Ignores flags here: there are no neighbor or shape updates and nothing is sent to
        // clients, unlike Minecraft.
        BlockState old = getBlockState(pos);
        if (old.equals(state)) {
            return false;
        }
        pos = pos.immutable();
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        old.onRemove(this, pos, state, false);
        BlockEntity blockEntity = getBlockEntity(pos);
        if (blockEntity != null) {
            blockEntity.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock entityBlock) {
            blockEntity = entityBlock.newBlockEntity(pos, state);
            if (blockEntity != null) {
                setBlockEntity(blockEntity);
            }
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.setRemoved();
        }
    }

    /**
     * Does nothing here; Minecraft notifies the neighboring blocks.
     */
    public void updateNeighborsAt(BlockPos pos, Block block) {
    }

    public int getSignal(BlockPos pos, Direction direction) {
        return getBlockState(pos).getSignal(this, pos, direction);
    }

    public boolean addFreshEntity(Entity entity) {
        // Posts no EntityJoinLevelEvent and never refuses the entity, unlike NeoForge's
        // addFreshEntity.
        entity.setLevel(this);
        return entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> getEntities(Entity except, AABB bounds, Predicate<? super Entity> filter) {
        // Tests the entity's position against the box, where Minecraft tests whether the entity's
        // bounding box overlaps it.
        return entities.stream().filter(entity -> entity != except && bounds.contains(entity.getX(), entity.getY(), entity.getZ()) && filter.test(entity)).toList();
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB bounds) {
        return getEntities(null, bounds, type::isInstance).stream().map(type::cast).toList();
    }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.find(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    /**
     * Does nothing here; NeoForge clears cached capabilities at the position and notifies their
     * listeners.
     */
    public void invalidateCapabilities(BlockPos pos) {
    }
}
