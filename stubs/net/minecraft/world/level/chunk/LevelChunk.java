// Stand-in for Minecraft 1.21.1's LevelChunk: a view of one column of a level's block map.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        // A fresh copy on each call; Minecraft returns the chunk's own live map.
        Map<BlockPos, BlockEntity> inChunk = new LinkedHashMap<>();
        level.blockEntities().forEach((position, blockEntity) -> {
            if (new ChunkPos(position).equals(pos)) {
                inChunk.put(position, blockEntity);
            }
        });
        return inChunk;
    }
}
