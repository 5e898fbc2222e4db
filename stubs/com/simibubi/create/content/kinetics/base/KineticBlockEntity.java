// Stand-in for Create 6's KineticBlockEntity: speed, network membership, stress and capacity; attaching joins the network
// named by the network id and nothing more, since the stand-in propagates no speed.
package com.simibubi.create.content.kinetics.base;

import java.util.Objects;

import com.simibubi.create.content.kinetics.KineticNetwork;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class KineticBlockEntity extends SmartBlockEntity {
    public Long network;
    protected float speed;
    protected boolean overStressed;
    public boolean updateSpeed = true;
    protected float lastStressApplied;
    protected float lastCapacityProvided;

    public KineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void tick() {
        super.tick();
        if (level != null && !level.isClientSide && updateSpeed) {
            attachKinetics();
        }
    }

    public void attachKinetics() {
        updateSpeed = false;
        if (hasNetwork()) {
            getOrCreateNetwork().add(this);
        }
    }

    public void detachKinetics() {
        if (hasNetwork() && level != null) {
            getOrCreateNetwork().remove(this);
        }
    }

    public void clearKineticInformation() {
        speed = 0F;
        network = null;
        overStressed = false;
        lastStressApplied = 0F;
        lastCapacityProvided = 0F;
    }

    public void setNetwork(Long networkIn) {
        if (Objects.equals(network, networkIn)) {
            return;
        }
        detachKinetics();
        network = networkIn;
        setChanged();
        if (network != null && level != null) {
            getOrCreateNetwork().add(this);
        }
    }

    public boolean hasNetwork() {
        return network != null;
    }

    public KineticNetwork getOrCreateNetwork() {
        return KineticNetwork.getOrCreate(level, network);
    }

    /**
     * Only the overstressed flag is kept; Create also stores the capacity, stress and network size
     * it is given.
     */
    public void updateFromNetwork(float maxStress, float currentStress, int networkSize) {
        overStressed = currentStress > maxStress + 1.0e-3F;
    }

    public boolean isSource() {
        return getGeneratedSpeed() != 0F;
    }

    public float getGeneratedSpeed() {
        return 0F;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getTheoreticalSpeed() {
        return speed;
    }

    public float getSpeed() {
        return overStressed ? 0F : getTheoreticalSpeed();
    }

    public boolean isOverStressed() {
        return overStressed;
    }

    /**
     * Fixed at zero here; Create looks the capacity up from its stress config for the block.
     */
    public float calculateAddedStressCapacity() {
        lastCapacityProvided = 0F;
        return 0F;
    }

    /**
     * Fixed at zero here; Create looks the stress impact up from its stress config for the block.
     */
    public float calculateStressApplied() {
        lastStressApplied = 0F;
        return 0F;
    }

    @Override
    public void setRemoved() {
        detachKinetics();
        super.setRemoved();
    }
}
