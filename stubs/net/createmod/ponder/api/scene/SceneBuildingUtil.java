// Stand-in for Ponder's SceneBuildingUtil: positions, selections and vectors within a scene.
package net.createmod.ponder.api.scene;

import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/**
 * Nothing here freezes the registry, so registering works at any time; Minecraft's throws once the
 * registry is frozen.
 */
public class SceneBuildingUtil {
    private final PonderScene scene;

    public SceneBuildingUtil(PonderScene scene) {
        this.scene = scene;
    }

    public PositionUtil grid() {
        return new PositionUtil();
    }

    public SelectionUtil select() {
        return new SelectionUtil();
    }

    public VectorUtil vector() {
        return new VectorUtil();
    }

    public static class PositionUtil {
        public BlockPos at(int x, int y, int z) {
            return new BlockPos(x, y, z);
        }
    }

    public class SelectionUtil {
        public Selection position(BlockPos pos) {
            return Selection.of(pos, pos);
        }

        public Selection fromTo(BlockPos from, BlockPos to) {
            return Selection.of(from, to);
        }

        /** One layer of the base plate's area. */
        public Selection layer(int y) {
            int last = scene.getBasePlateSize() - 1;
            return Selection.of(new BlockPos(scene.getBasePlateX(), y, scene.getBasePlateZ()),
                    new BlockPos(scene.getBasePlateX() + last, y, scene.getBasePlateZ() + last));
        }
    }

    public static class VectorUtil {
        public Vec3 centerOf(BlockPos pos) {
            return Vec3.atCenterOf(pos);
        }

        public Vec3 topOf(BlockPos pos) {
            return Vec3.atCenterOf(pos).add(0, 0.5D, 0);
        }

        public Vec3 blockSurface(BlockPos pos, Direction face) {
            return Vec3.atCenterOf(pos).add(face.getStepX() * 0.5D, face.getStepY() * 0.5D, face.getStepZ() * 0.5D);
        }
    }
}
