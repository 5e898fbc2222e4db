// Stand-in for Minecraft 1.21.1's ServerLevel: ticks its chunk tickets, block entities with tickers, and entities.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.util.FakePlayer;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dataFolder) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /**
     * Always 0, 64, 0 here, whereas Minecraft reads the spawn point from the level's saved data.
     */
    public BlockPos getSharedSpawnPos() {
        return new BlockPos(0, 64, 0);
    }

    /**
     * Does nothing here, unlike Minecraft, which resets the level's empty-time counter.
     */
    public void resetEmptyTime() {
    }

    public List<Entity> entities() {
        return entities;
    }

    public List<ServerPlayer> players() {
        return entities.stream()
                .filter(entity -> entity instanceof ServerPlayer && !(entity instanceof FakePlayer))
                .map(ServerPlayer.class::cast)
                .toList();
    }

    public boolean shouldTickBlocksAt(long chunkPos) {
        return chunkSource.isTicking((int) chunkPos, (int) (chunkPos >> 32));
    }

    public boolean isPositionEntityTicking(BlockPos pos) {
        ChunkPos chunk = new ChunkPos(pos);
        return chunkSource.isTicking(chunk.x, chunk.z);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        gameTime++;
        chunkSource.tick();
        // Ticks every block entity that has a ticker, whatever its chunk's tickets, unlike
        // Minecraft, which ticks block entities only in ticking chunks.
        for (BlockEntity blockEntity : new ArrayList<>(blockEntities().values())) {
            if (!blockEntity.isRemoved() && blockEntity.getBlockState().getBlock() instanceof EntityBlock block) {
                BlockEntityTicker ticker = block.getTicker(this, blockEntity.getBlockState(), (BlockEntityType) blockEntity.getType());
                if (ticker != null) {
                    ticker.tick(this, blockEntity.getBlockPos(), blockEntity.getBlockState(), blockEntity);
                }
            }
        }
        new ArrayList<>(entities).forEach(Entity::tick);
    }
}
