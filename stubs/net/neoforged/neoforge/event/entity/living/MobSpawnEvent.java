// Stand-in for NeoForge 21.1's MobSpawnEvent: only the spawn placement check, whose result overrides the default placement answer.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.bus.api.Event;

public abstract class MobSpawnEvent extends Event {
    private MobSpawnEvent() {
    }

    public static class SpawnPlacementCheck extends Event {
        private final ServerLevelAccessor level;
        private final MobSpawnType spawnType;
        private final boolean defaultResult;
        private Result result = Result.DEFAULT;

        /**
         * The entity type, position and random are dropped, so NeoForge's getters for them are
         * missing.
         */
        public SpawnPlacementCheck(EntityType<?> entityType, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random, boolean defaultResult) {
            this.level = level;
            this.spawnType = spawnType;
            this.defaultResult = defaultResult;
        }

        public ServerLevelAccessor getLevel() {
            return level;
        }

        public MobSpawnType getSpawnType() {
            return spawnType;
        }

        public void setResult(Result result) {
            this.result = result;
        }

        public boolean getPlacementResult() {
            return result == Result.DEFAULT ? defaultResult : result == Result.SUCCEED;
        }

        public enum Result {
            SUCCEED, DEFAULT, FAIL
        }
    }
}
