// Stand-in for Ponder's Selection: a set of scene positions.
package net.createmod.ponder.api.scene;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * Offers only iteration, without Ponder's methods for combining and testing selections.
 */
public interface Selection extends Iterable<BlockPos> {
    static Selection of(BlockPos from, BlockPos to) {
        List<BlockPos> positions = new ArrayList<>();
        for (int x = Math.min(from.getX(), to.getX()); x <= Math.max(from.getX(), to.getX()); x++) {
            for (int y = Math.min(from.getY(), to.getY()); y <= Math.max(from.getY(), to.getY()); y++) {
                for (int z = Math.min(from.getZ(), to.getZ()); z <= Math.max(from.getZ(), to.getZ()); z++) {
                    positions.add(new BlockPos(x, y, z));
                }
            }
        }
        return new Selection() {
            @Override
            public Iterator<BlockPos> iterator() {
                return positions.iterator();
            }
        };
    }
}
