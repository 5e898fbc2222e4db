// Stand-in for Create 6's KineticNetwork: the members of one rotating network; capacity and stress are each member's figure
// times the member's |speed|, summed. Networks are kept per level and id. No speed propagates between blocks.
package com.simibubi.create.content.kinetics;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.world.level.Level;

public class KineticNetwork {
    /**
     * An emptied network stays in this map, whereas Create drops a network once its last member
     * leaves.
     */
    private static final Map<Level, Map<Long, KineticNetwork>> NETWORKS = new WeakHashMap<>();
    public final Long id;
    private final Map<KineticBlockEntity, Float> sources = new LinkedHashMap<>();
    private final Map<KineticBlockEntity, Float> members = new LinkedHashMap<>();

    public KineticNetwork(Long id) {
        this.id = id;
    }

    public static KineticNetwork getOrCreate(Level level, Long id) {
        return NETWORKS.computeIfAbsent(level, ignored -> new HashMap<>()).computeIfAbsent(id, KineticNetwork::new);
    }

    public void add(KineticBlockEntity blockEntity) {
        if (members.containsKey(blockEntity)) {
            return;
        }
        if (blockEntity.isSource()) {
            sources.put(blockEntity, blockEntity.calculateAddedStressCapacity());
        }
        members.put(blockEntity, blockEntity.calculateStressApplied());
        updateStress();
    }

    public void remove(KineticBlockEntity blockEntity) {
        sources.remove(blockEntity);
        if (members.remove(blockEntity) != null) {
            blockEntity.updateFromNetwork(0F, 0F, 0);
            updateStress();
        }
    }

    public void updateCapacityFor(KineticBlockEntity blockEntity, float capacity) {
        sources.put(blockEntity, capacity);
        updateStress();
    }

    public void updateStressFor(KineticBlockEntity blockEntity, float stress) {
        members.put(blockEntity, stress);
        updateStress();
    }

    public float calculateCapacity() {
        return sum(sources);
    }

    public float calculateStress() {
        return sum(members);
    }

    private static float sum(Map<KineticBlockEntity, Float> figures) {
        float total = 0F;
        for (Map.Entry<KineticBlockEntity, Float> entry : figures.entrySet()) {
            total += entry.getValue() * Math.abs(entry.getKey().getTheoreticalSpeed());
        }
        return total;
    }

    /**
     * Every change pushes the totals to each member; Create only syncs when the recalculated
     * stress or capacity differs from its cached figure.
     */
    private void updateStress() {
        float capacity = calculateCapacity();
        float stress = calculateStress();
        members.keySet().forEach(member -> member.updateFromNetwork(capacity, stress, members.size()));
    }
}
