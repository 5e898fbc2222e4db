/*
 * Bridges an interior interface block to the host construction block that ConstructionRoomManager
 * resolves for its position. Each server tick it looks up the host and port direction; when the
 * host's port on that side is KINETIC_INPUT it turns this block into a rotation source at the
 * host's theoretical speed, and otherwise it stops generating. Capacity and stress passed to
 * setBridgedCapacity and setBridgedStress replace the base class figures reported to Create's
 * kinetic network, while getExportedCapacity and getExportedStress give this network's totals
 * divided by its speed. Item and fluid capabilities go through proxies that find the host's
 * internal handler again on every call.
 */
package com.example.examplemod.blockentity;

import com.example.examplemod.construction.ConstructionPortMode;
import com.example.examplemod.construction.ConstructionRoomManager;
import com.example.examplemod.registry.ModBlockEntities;
import com.example.examplemod.registry.ModBlocks;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

public final class ConstructionInterfaceBlockEntity extends KineticBlockEntity {
	private ConstructionPortMode portMode = ConstructionPortMode.DISABLED;
	private float bridgedSourceSpeed;
	private float bridgedCapacity;
	private float bridgedStress;
	private boolean bridgeSourceMode;
	/**
	 * Host found on the previous tick, compared by reference so capabilities are invalidated only
	 * when the resolved host changes, including to or from null.
	 */
	private @Nullable ConstructionBlockEntity lastCapabilityHost;
	private final IItemHandler itemHandlerProxy = new InteriorItemHandlerProxy();
	private final IFluidHandler fluidHandlerProxy = new InteriorFluidHandlerProxy();

	public ConstructionInterfaceBlockEntity(BlockPos pos, BlockState blockState) {
		super(ModBlockEntities.CONSTRUCTION_INTERFACE.get(), pos, blockState);
	}

	@Override
	public void tick() {
		super.tick();
		// Host and port lookups need a ServerLevel, so on the client only the base kinetic tick
		// runs.
		if (!(getLevel() instanceof ServerLevel level)) {
			return;
		}
		ConstructionRoomManager.noteInteriorInterfaceTick(level, getBlockPos());
		ConstructionBlockEntity host = getHost();
		if (host != lastCapabilityHost) {
			lastCapabilityHost = host;
			level.invalidateCapabilities(getBlockPos());
			level.updateNeighborsAt(getBlockPos(), ModBlocks.CONSTRUCTION_INTERFACE.get());
		}
		Direction portDirection = getPortDirection();
		// Any other mode, KINETIC_OUTPUT included, turns source mode off with speed 0;
		// updateBridgeSource returns early when nothing changed, so this costs nothing on steady
		// ticks.
		if (host == null || portDirection == null || host.getPortMode(portDirection) != ConstructionPortMode.KINETIC_INPUT) {
			updateBridgeSource(0F, false);
			return;
		}
		updateBridgeSource(host.getTheoreticalSpeed(), true);
	}

	public boolean isKineticActive() {
		Direction portDirection = getPortDirection();
		ConstructionBlockEntity host = getHost();
		// Unlike tick, this accepts every mode for which isKinetic is true, not just
		// KINETIC_INPUT.
		return portDirection != null && host != null && host.getPortMode(portDirection).isKinetic();
	}

	public float getGeneratedSpeed() {
		return bridgeSourceMode ? bridgedSourceSpeed : 0F;
	}

	@Override
	public float calculateAddedStressCapacity() {
		if (!bridgeSourceMode) {
			return super.calculateAddedStressCapacity();
		}
		// Also stored in the base class field so later reads of lastCapacityProvided match the
		// value just returned.
		lastCapacityProvided = bridgedCapacity;
		return bridgedCapacity;
	}

	@Override
	public float calculateStressApplied() {
		// Keyed on the stored portMode rather than bridgeSourceMode, so bridgedStress is applied
		// as load only in KINETIC_OUTPUT mode.
		if (portMode != ConstructionPortMode.KINETIC_OUTPUT) {
			return super.calculateStressApplied();
		}
		lastStressApplied = bridgedStress;
		return bridgedStress;
	}

	public float getExportedCapacity() {
		// Example: a network capacity of 2048 at speed -32 gives 2048 / 32 = 64 per unit speed. A
		// speed below 0.001 in magnitude returns 0 rather than dividing by almost zero.
		float speed = Math.abs(getTheoreticalSpeed());
		if (speed < 0.001F || !hasNetwork()) {
			return 0F;
		}
		return getOrCreateNetwork().calculateCapacity() / speed;
	}

	public float getExportedStress() {
		float speed = Math.abs(getTheoreticalSpeed());
		if (speed < 0.001F || !hasNetwork()) {
			return 0F;
		}
		return getOrCreateNetwork().calculateStress() / speed;
	}

	/**
	 * Leaves the block detached with every bridged value zeroed and sets updateSpeed for the base
	 * class to act on; setPortMode calls this before switching modes.
	 */
	public void refreshKinetics() {
		detachKinetics();
		clearKineticInformation();
		bridgeSourceMode = false;
		bridgedSourceSpeed = 0F;
		bridgedCapacity = 0F;
		bridgedStress = 0F;
		updateSpeed = true;
	}

	public void updateBridgeSource(float speed, boolean generate) {
		// Same mode and a speed within 0.001 means no change, which avoids detaching and
		// reattaching the network on every tick.
		if (bridgeSourceMode == generate && Math.abs(bridgedSourceSpeed - speed) < 0.001F) {
			return;
		}
		// Detach first, so the network drops this block before its speed and source state are
		// rewritten.
		detachKinetics();
		clearKineticInformation();
		bridgeSourceMode = generate;
		bridgedSourceSpeed = generate ? speed : 0F;
		// Leaving source mode drops the capacity but keeps bridgedStress, which
		// calculateStressApplied still uses in KINETIC_OUTPUT mode.
		if (!generate) {
			bridgedCapacity = 0F;
		}
		// A generating speed under 0.001 leaves source mode on but the block stays detached.
		// Otherwise the network id is set to this block's own packed position before attaching,
		// which makes it the source of that network.
		if (generate && Math.abs(speed) >= 0.001F) {
			setSpeed(speed);
			setNetwork(getBlockPos().asLong());
			attachKinetics();
		} else if (!generate) {
			updateSpeed = true;
		}
		setChanged();
	}

	public void setBridgedCapacity(float capacity) {
		// Example: NaN, infinity or -5 become 0, so a bad value can never make the network's
		// capacity negative or non-finite.
		capacity = sanitizeStressValue(capacity);
		if (Math.abs(bridgedCapacity - capacity) < 0.001F) {
			return;
		}
		bridgedCapacity = capacity;
		lastCapacityProvided = capacity;
		// The network is updated only while generating and attached; otherwise the value waits for
		// calculateAddedStressCapacity.
		if (bridgeSourceMode && hasNetwork()) {
			getOrCreateNetwork().updateCapacityFor(this, capacity);
		}
		setChanged();
	}

	public void setBridgedStress(float stress) {
		stress = sanitizeStressValue(stress);
		if (Math.abs(bridgedStress - stress) < 0.001F) {
			return;
		}
		bridgedStress = stress;
		lastStressApplied = stress;
		// Unlike capacity, stress is pushed whenever a network exists, whatever the source mode.
		if (hasNetwork()) {
			getOrCreateNetwork().updateStressFor(this, stress);
		}
		setChanged();
	}

	private static float sanitizeStressValue(float value) {
		return Float.isFinite(value) && value > 0F ? value : 0F;
	}

	public ConstructionPortMode getPortMode() {
		return portMode;
	}

	public IItemHandler getItemHandlerProxy() {
		return itemHandlerProxy;
	}

	public IFluidHandler getFluidHandlerProxy() {
		return fluidHandlerProxy;
	}

	public void setPortMode(ConstructionPortMode portMode) {
		if (this.portMode == portMode) {
			return;
		}
		// Kinetics are reset before the mode changes, so no speed or network link from the old
		// mode survives. The bridged values are cleared again after the assignment.
		refreshKinetics();
		this.portMode = portMode;
		bridgedCapacity = 0F;
		bridgedStress = 0F;
		setChanged();
		// Syncs the new mode to clients; the server then makes neighbours fetch capabilities
		// again.
		sendData();
		if (getLevel() instanceof ServerLevel level) {
			level.invalidateCapabilities(getBlockPos());
			level.updateNeighborsAt(getBlockPos(), ModBlocks.CONSTRUCTION_INTERFACE.get());
		}
	}

	@Override
	protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
		super.write(tag, registries, clientPacket);
		// Saved by ordinal, so the order of the ConstructionPortMode constants is part of the
		// saved format.
		tag.putInt("PortMode", portMode.ordinal());
	}

	@Override
	protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
		super.read(tag, registries, clientPacket);
		portMode = ConstructionPortMode.fromId(tag.getInt("PortMode"));
	}

	private @Nullable ConstructionBlockEntity getHost() {
		return getLevel() instanceof ServerLevel level ? ConstructionRoomManager.findHost(level, getBlockPos()) : null;
	}

	private @Nullable Direction getPortDirection() {
		return getLevel() instanceof ServerLevel level ? ConstructionRoomManager.getPortDirection(level, getBlockPos()) : null;
	}

	/**
	 * Null when there is no server level, no host or no port direction; the proxies then fall back
	 * to their defaults.
	 */
	private @Nullable IItemHandler resolveItemHandler() {
		ConstructionBlockEntity host = getHost();
		Direction portDirection = getPortDirection();
		if (host == null || portDirection == null) {
			return null;
		}
		return host.getInternalItemHandler(portDirection);
	}

	private @Nullable IFluidHandler resolveFluidHandler() {
		ConstructionBlockEntity host = getHost();
		Direction portDirection = getPortDirection();
		if (host == null || portDirection == null) {
			return null;
		}
		return host.getInternalFluidHandler(portDirection);
	}

	/**
	 * Each method finds the delegate again, so results follow host changes at once. With no host
	 * it reports ITEM_BUFFER_SLOTS empty slots with limit 64, returns inserted stacks whole and
	 * accepts nothing.
	 */
	private final class InteriorItemHandlerProxy implements IItemHandler {
		@Override
		public int getSlots() {
			IItemHandler delegate = resolveItemHandler();
			return delegate == null ? ConstructionBlockEntity.ITEM_BUFFER_SLOTS : delegate.getSlots();
		}

		@Override
		public ItemStack getStackInSlot(int slot) {
			IItemHandler delegate = resolveItemHandler();
			return delegate == null ? ItemStack.EMPTY : delegate.getStackInSlot(slot);
		}

		@Override
		public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
			IItemHandler delegate = resolveItemHandler();
			return delegate == null ? stack : delegate.insertItem(slot, stack, simulate);
		}

		@Override
		public ItemStack extractItem(int slot, int amount, boolean simulate) {
			IItemHandler delegate = resolveItemHandler();
			return delegate == null ? ItemStack.EMPTY : delegate.extractItem(slot, amount, simulate);
		}

		@Override
		public int getSlotLimit(int slot) {
			IItemHandler delegate = resolveItemHandler();
			return delegate == null ? 64 : delegate.getSlotLimit(slot);
		}

		@Override
		public boolean isItemValid(int slot, ItemStack stack) {
			IItemHandler delegate = resolveItemHandler();
			return delegate != null && delegate.isItemValid(slot, stack);
		}
	}

	/**
	 * With no host it reports one empty tank of FLUID_BUFFER_CAPACITY that fills 0, drains nothing
	 * and accepts no fluid.
	 */
	private final class InteriorFluidHandlerProxy implements IFluidHandler {
		@Override
		public int getTanks() {
			IFluidHandler delegate = resolveFluidHandler();
			return delegate == null ? 1 : delegate.getTanks();
		}

		@Override
		public FluidStack getFluidInTank(int tank) {
			IFluidHandler delegate = resolveFluidHandler();
			return delegate == null ? FluidStack.EMPTY : delegate.getFluidInTank(tank);
		}

		@Override
		public int getTankCapacity(int tank) {
			IFluidHandler delegate = resolveFluidHandler();
			return delegate == null ? ConstructionBlockEntity.FLUID_BUFFER_CAPACITY : delegate.getTankCapacity(tank);
		}

		@Override
		public boolean isFluidValid(int tank, FluidStack stack) {
			IFluidHandler delegate = resolveFluidHandler();
			return delegate != null && delegate.isFluidValid(tank, stack);
		}

		@Override
		public int fill(FluidStack resource, FluidAction action) {
			IFluidHandler delegate = resolveFluidHandler();
			return delegate == null ? 0 : delegate.fill(resource, action);
		}

		@Override
		public FluidStack drain(FluidStack resource, FluidAction action) {
			IFluidHandler delegate = resolveFluidHandler();
			return delegate == null ? FluidStack.EMPTY : delegate.drain(resource, action);
		}

		@Override
		public FluidStack drain(int maxDrain, FluidAction action) {
			IFluidHandler delegate = resolveFluidHandler();
			return delegate == null ? FluidStack.EMPTY : delegate.drain(maxDrain, action);
		}
	}
}
