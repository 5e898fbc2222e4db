/*
 * Hosts a construction room: each of the six faces has a port mode, and this block carries items,
 * fluids, redstone and rotation between the host world and the matching interface blocks in the
 * room dimension. Each face owns one item buffer and one tank. The external and internal handlers
 * wrap that same storage with opposite insert and extract permissions, so a transfer on one side
 * becomes available on the other. On the server, each tick notes the host tick with the room
 * manager, then relays redstone and resyncs port modes in tickRoom, then balances speed, capacity
 * and stress in tickKineticBridge. Lifecycle methods manage the invisible entry anchor,
 * dismantling and packing for migration, and use preserveRoomOnRemoval to tell onHostRemoved
 * whether the room must survive the block's removal.
 */
package com.example.examplemod.blockentity;

import com.example.examplemod.construction.ConstructionPortMode;
import com.example.examplemod.construction.ConstructionRoomData;
import com.example.examplemod.construction.ConstructionRoomManager;
import com.example.examplemod.item.ConstructionBlockItem;
import com.example.examplemod.registry.ModBlockEntities;
import com.example.examplemod.registry.ModBlocks;
import com.example.examplemod.registry.ModItems;
import com.mojang.authlib.GameProfile;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Extends Create's kinetic block entity so the host can act as a generator while bridge source
 * mode is on, and as a stress consumer while any face is a kinetic input.
 */
public final class ConstructionBlockEntity extends KineticBlockEntity {
    /**
     * Slot count of each face's item buffer; the external and internal handlers both report it
     * because they wrap the same ItemStackHandler.
     */
    static final int ITEM_BUFFER_SLOTS = 9;
    /**
     * Per-face tank capacity in millibuckets; PortFluidHandler also caps each fill or drain call
     * at 1,000.
     */
    static final int FLUID_BUFFER_CAPACITY = 16_000;
    /**
     * The constructor fills every map below for all six directions, so get() on them never returns
     * null for a real Direction.
     */
    private final EnumMap<Direction, ConstructionPortMode> ports = new EnumMap<>(Direction.class);
    private final EnumMap<Direction, ItemStackHandler> itemBuffers = new EnumMap<>(Direction.class);
    /**
     * Per-face transfer counters, read and zeroed by takeItemPortDebugSnapshot.
     */
    private final EnumMap<Direction, ItemPortDebug> itemPortDebug = new EnumMap<>(Direction.class);
    private final EnumMap<Direction, FluidTank> fluidBuffers = new EnumMap<>(Direction.class);
    /**
     * Last relayed signal per face, written by tickRoom and read by both redstone getters.
     */
    private final EnumMap<Direction, Integer> redstoneSignals = new EnumMap<>(Direction.class);
    /**
     * True only for KINETIC_OUTPUT faces that tickKineticBridge found driven and turning; cycling
     * the face clears it; only client packets store it.
     */
    private final EnumMap<Direction, Boolean> kineticOutputConnections = new EnumMap<>(Direction.class);
    /**
     * Room bound to this host, or null; tickRoom resets it to null once the manager no longer
     * lists this block as the room's host.
     */
    @Nullable
    private UUID roomId;
    /**
     * Block position of the first player who entered; the anchor fake player is placed at its
     * centre.
     */
    @Nullable
    private BlockPos entryAnchorPosition;
    /**
     * Persisted flag saying an anchor is wanted, separate from whether one is currently added to
     * the level.
     */
    private boolean entryAnchorActive;
    /**
     * Not saved; read resets it to false, so after loading, ensureEntryAnchor adds the anchor
     * again on the next tick.
     */
    private boolean entryAnchorRegistered;
    /**
     * Speed pushed by the bridge; getGeneratedSpeed returns it only while bridgeSourceMode is set.
     */
    private float bridgedSourceSpeed;
    /**
     * Capacity that calculateAddedStressCapacity reports in source mode; updateBridgeSource zeroes
     * it when source mode is turned off.
     */
    private float bridgedCapacity;
    /**
     * Stress that calculateStressApplied reports while at least one face is KINETIC_INPUT.
     */
    private float bridgedStress;
    private boolean bridgeSourceMode;
    /**
     * Set just before this class removes its own block for packing, so onHostRemoved keeps the
     * room; reset there, or here when the removal fails.
     */
    private boolean preserveRoomOnRemoval;

    /**
     * Every face starts DISABLED with signal 0 and no output connection; buffer subclasses call
     * setChanged so that content changes mark the block entity as changed.
     */
    public ConstructionBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CONSTRUCTION_BLOCK.get(), pos, state);
        for (Direction direction : Direction.values()) {
            ports.put(direction, ConstructionPortMode.DISABLED);
            redstoneSignals.put(direction, 0);
            kineticOutputConnections.put(direction, false);
            itemPortDebug.put(direction, new ItemPortDebug());
            itemBuffers.put(direction, new ItemStackHandler(ITEM_BUFFER_SLOTS) {
                @Override
                protected void onContentsChanged(int slot) {
                    setChanged();
                }
            });
            fluidBuffers.put(direction, new FluidTank(FLUID_BUFFER_CAPACITY) {
                @Override
                protected void onContentsChanged() {
                    setChanged();
                }
            });
        }
    }

    /**
     * Kinetic work runs first through super; room and bridge logic run only on the server, after
     * the manager has been told the host ticked at the server tick count.
     */
    @Override
    public void tick() {
        super.tick();
        if (getLevel() instanceof ServerLevel level) {
            ConstructionRoomManager.noteHostTick(roomId, level.getServer().getTickCount());
            tickRoom(level);
            tickKineticBridge();
        }
    }

    public ConstructionPortMode getPortMode(Direction direction) {
        return ports.get(direction);
    }

    /**
     * An input face always counts as connected; an output face counts only when the bridge last
     * found its interior network driven and turning.
     */
    public boolean hasExternalKineticConnection(Direction direction) {
        ConstructionPortMode mode = getPortMode(direction);
        return mode == ConstructionPortMode.KINETIC_INPUT
                || mode == ConstructionPortMode.KINETIC_OUTPUT && kineticOutputConnections.getOrDefault(direction, false);
    }

    @Nullable
    public UUID getRoomId() {
        return roomId;
    }

    /**
     * sendData pushes the new id to clients along with the rest of the saved state.
     */
    public void setRoomId(UUID roomId) {
        this.roomId = roomId;
        setChanged();
        sendData();
    }

    public void cyclePort(Direction direction) {
        ConstructionPortMode next = ports.get(direction).next();
        // Drops the bridge state and detaches from the current network while the face still has
        // its old mode, so no source or stress values stay behind from that mode.
        refreshKinetics();
        ports.put(direction, next);
        // A freshly cycled face starts disconnected; tickKineticBridge sets it again if the new
        // mode and the interior allow.
        kineticOutputConnections.put(direction, false);
        if (getLevel() instanceof ServerLevel level) {
            // Invalidating capabilities makes neighbours query again and receive handlers for the
            // new mode, or none.
            level.invalidateCapabilities(getBlockPos());
            level.updateNeighborsAt(getBlockPos(), getBlockState().getBlock());
            // Pushes the new mode to the interface at this face's socket in the room straight
            // away, instead of waiting for the 20-tick resync in tickRoom.
            ConstructionRoomManager.get(level.getServer(), roomId == null ? new UUID(0, 0) : roomId)
                    .ifPresent(record -> {
                        ServerLevel room = level.getServer().getLevel(ConstructionRoomManager.CONSTRUCTION_DIMENSION);
                        if (room != null) {
                            BlockPos socket = record.socketPosition(direction);
                            room.invalidateCapabilities(socket);
                            room.updateNeighborsAt(socket, ModBlocks.CONSTRUCTION_INTERFACE.get());
                            if (room.getBlockEntity(socket) instanceof ConstructionInterfaceBlockEntity interfaceBlockEntity) {
                                interfaceBlockEntity.setPortMode(next);
                            }
                        }
                    });
        }
        setChanged();
        sendData();
    }

    public void enter(ServerPlayer player) {
        // An IllegalStateException from the manager becomes an action-bar message instead of an
        // error.
        try {
            ConstructionRoomManager.enter(player, this);
        } catch (IllegalStateException exception) {
            player.displayClientMessage(Component.translatable("message.examplemod.construction.dimension_unavailable"), true);
        }
    }

    public void beginEntryAnchor(ServerPlayer enteringPlayer) {
        // Only the first entry records a position; later entries keep the existing anchor position
        // until the anchor is ended.
        if (!entryAnchorActive) {
            entryAnchorPosition = enteringPlayer.blockPosition().immutable();
            entryAnchorActive = true;
        }
        if (getLevel() instanceof ServerLevel hostLevel) {
            // When an anchor is already registered this is a no-op, so repeated entries do not add
            // duplicate entities.
            ensureEntryAnchor(hostLevel);
        }
        setChanged();
        sendData();
    }

    public void endEntryAnchorIfRoomEmpty() {
        if (!(getLevel() instanceof ServerLevel hostLevel) || roomId == null) {
            return;
        }
        ConstructionRoomData.RoomRecord record = ConstructionRoomManager.get(hostLevel.getServer(), roomId).orElse(null);
        ServerLevel room = hostLevel.getServer().getLevel(ConstructionRoomManager.CONSTRUCTION_DIMENSION);
        // The anchor stays while any player in the room dimension stands inside this room's
        // bounds; a missing record or room level counts as empty.
        if (record != null && room != null && room.players().stream().anyMatch(player -> record.contains(player.blockPosition()))) {
            return;
        }
        removeEntryAnchor(hostLevel);
        entryAnchorActive = false;
        entryAnchorPosition = null;
        setChanged();
        sendData();
    }

    private void ensureEntryAnchor(ServerLevel hostLevel) {
        // Needs an active anchor, a bound room and a stored position; a registered anchor is not
        // added again.
        if (!entryAnchorActive || entryAnchorRegistered || roomId == null || entryAnchorPosition == null) {
            return;
        }
        // The game profile is keyed by the room id, and removeEntryAnchor asks the factory with
        // the same profile to find this entity.
        FakePlayer anchor = FakePlayerFactory.get(hostLevel, new GameProfile(roomId, "Construction"));
        // Adds 0.5 on X and Z to stand the anchor at the centre of the recorded block.
        anchor.setPos(entryAnchorPosition.getX() + 0.5D, entryAnchorPosition.getY(), entryAnchorPosition.getZ() + 0.5D);
        anchor.setInvisible(true);
        hostLevel.getChunkSource().addEntity(anchor);
        entryAnchorRegistered = true;
    }

    private void removeEntryAnchor(ServerLevel hostLevel) {
        // Only a registered anchor is removed, so calling this twice or before ensureEntryAnchor
        // does nothing.
        if (!entryAnchorRegistered || roomId == null) {
            return;
        }
        FakePlayer anchor = FakePlayerFactory.get(hostLevel, new GameProfile(roomId, "Construction"));
        hostLevel.getChunkSource().removeEntity(anchor);
        entryAnchorRegistered = false;
    }

    public void tryDismantle(ServerPlayer player) {
        if (!(getLevel() instanceof ServerLevel hostLevel)) {
            return;
        }
        // canDismantle refuses while the room has occupants, dropped items or placed blocks.
        if (!canDismantle(hostLevel)) {
            player.displayClientMessage(Component.translatable("message.examplemod.construction.not_empty"), true);
            return;
        }
        // The dropped item is a plain construction block with no room or buffer data attached.
        Block.popResource(hostLevel, getBlockPos(), new ItemStack(ModItems.CONSTRUCTION_BLOCK.get()));
        hostLevel.removeBlock(getBlockPos(), false);
    }

    public void tryPackForMigration(ServerPlayer player) {
        if (!(getLevel() instanceof ServerLevel hostLevel)) {
            return;
        }
        // Without a room, all block entity data is saved into the item and the block is removed
        // with preservation set; the stack is handed out only if removal succeeded.
        if (roomId == null) {
            refreshKinetics();
            ItemStack stack = new ItemStack(ModItems.CONSTRUCTION_BLOCK.get());
            saveToItem(stack, hostLevel.registryAccess());
            preserveRoomOnRemoval = true;
            if (hostLevel.removeBlock(getBlockPos(), false)) {
                giveOrDrop(player, stack);
            } else {
                preserveRoomOnRemoval = false;
            }
            return;
        }

        ConstructionRoomData.RoomRecord record = ConstructionRoomManager.get(hostLevel.getServer(), roomId).orElse(null);
        // Migration needs a record that still names this position in this level as host.
        if (record == null || !record.isHostedBy(hostLevel, getBlockPos())) {
            player.displayClientMessage(Component.translatable("message.examplemod.construction.migration_invalid"), true);
            return;
        }
        ServerLevel room = hostLevel.getServer().getLevel(ConstructionRoomManager.CONSTRUCTION_DIMENSION);
        // Packing is refused while any player in the room dimension is inside this room's bounds.
        if (room != null && room.players().stream().anyMatch(innerPlayer -> record.contains(innerPlayer.blockPosition()))) {
            player.displayClientMessage(Component.translatable("message.examplemod.construction.occupied"), true);
            return;
        }
        // The token from beginMigration goes into the migration stack and is needed to undo the
        // migration if removal fails.
        UUID token = ConstructionRoomManager.beginMigration(hostLevel, getBlockPos(), roomId).orElse(null);
        if (token == null) {
            player.displayClientMessage(Component.translatable("message.examplemod.construction.migration_invalid"), true);
            return;
        }
        // The anchor is removed and forgotten before packing, so the packed item carries no active
        // anchor state.
        removeEntryAnchor(hostLevel);
        entryAnchorActive = false;
        entryAnchorPosition = null;
        refreshKinetics();
        ItemStack migrationStack = ConstructionBlockItem.createMigrationStack(this, token);
        preserveRoomOnRemoval = true;
        // On failed removal, the flag is cleared and restoreHost undoes the migration started
        // above with the same token.
        if (!hostLevel.removeBlock(getBlockPos(), false)) {
            preserveRoomOnRemoval = false;
            ConstructionRoomManager.restoreHost(hostLevel, getBlockPos(), roomId, token);
            return;
        }
        giveOrDrop(player, migrationStack);
    }

    /**
     * Called when the host block goes away; unless a packing step just set the preserve flag, it
     * removes the anchor and destroys the room.
     */
    public void onHostRemoved() {
        if (!(getLevel() instanceof ServerLevel hostLevel)) {
            return;
        }
        if (preserveRoomOnRemoval) {
            // The flag is one-shot: it protects only the removal it was set for.
            preserveRoomOnRemoval = false;
            return;
        }
        removeEntryAnchor(hostLevel);
        if (roomId != null) {
            ConstructionRoomManager.destroyActiveRoom(hostLevel, getBlockPos(), roomId);
            roomId = null;
        }
    }

    private static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        // Inventory.add can take part of the stack, so only a non-empty remainder is dropped at
        // the player.
        if (!player.getInventory().add(stack) && !stack.isEmpty()) {
            player.drop(stack, false);
        }
    }

    public boolean canDismantle(ServerLevel hostLevel) {
        // True with no room, or when the record or the room level is missing, since then nothing
        // inside can be checked.
        if (roomId == null) {
            return true;
        }
        ConstructionRoomData.RoomRecord record = ConstructionRoomManager.get(hostLevel.getServer(), roomId).orElse(null);
        ServerLevel room = hostLevel.getServer().getLevel(ConstructionRoomManager.CONSTRUCTION_DIMENSION);
        if (record == null || room == null) {
            return true;
        }
        if (room.players().stream().anyMatch(player -> record.contains(player.blockPosition()))) {
            return false;
        }
        // Covers the interior blocks 1 to 16 past the origin; with origin X 100 the box spans 101
        // to 117, which encloses blocks 101 through 116.
        AABB bounds = new AABB(record.origin().getX() + 1, record.origin().getY() + 1, record.origin().getZ() + 1,
                record.origin().getX() + 17, record.origin().getY() + 17, record.origin().getZ() + 17);
        if (!room.getEntitiesOfClass(ItemEntity.class, bounds).isEmpty()) {
            return false;
        }
        // Scans all 4,096 interior blocks; only air, interface blocks and the exit console are
        // allowed.
        for (int x = 1; x <= 16; x++) {
            for (int y = 1; y <= 16; y++) {
                for (int z = 1; z <= 16; z++) {
                    BlockState state = room.getBlockState(record.origin().offset(x, y, z));
                    if (!state.isAir() && !state.is(ModBlocks.CONSTRUCTION_INTERFACE.get()) && !state.is(ModBlocks.EXIT_CONSOLE.get())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Outside view: an input face accepts inserts from the world, an output face only releases
     * items; any other mode exposes nothing. A new wrapper is made per call and every call counts
     * as a query.
     */
    @Nullable
    public IItemHandler getExternalItemHandler(Direction direction) {
        itemPortDebug.get(direction).externalQueries++;
        return switch (getPortMode(direction)) {
            case ITEM_INPUT -> new PortItemHandler(direction, true, false, true);
            case ITEM_OUTPUT -> new PortItemHandler(direction, false, true, true);
            default -> null;
        };
    }

    /**
     * Room-side mirror of the external handler: an input face lets the room take what the world
     * put in, and an output face lets the room fill what the world will take.
     */
    @Nullable
    public IItemHandler getInternalItemHandler(Direction direction) {
        itemPortDebug.get(direction).internalQueries++;
        return switch (getPortMode(direction)) {
            case ITEM_INPUT -> new PortItemHandler(direction, false, true, false);
            case ITEM_OUTPUT -> new PortItemHandler(direction, true, false, false);
            default -> null;
        };
    }

    /**
     * Each counted face reports the total items held across its slots and its counters, then the
     * counters are zeroed, so each call shows only activity since the previous call; faces that
     * are not item ports are skipped.
     */
    public String takeItemPortDebugSnapshot() {
        List<String> snapshots = new ArrayList<>();
        for (Direction direction : Direction.values()) {
            ConstructionPortMode mode = getPortMode(direction);
            if (mode != ConstructionPortMode.ITEM_INPUT && mode != ConstructionPortMode.ITEM_OUTPUT) {
                continue;
            }
            int buffered = 0;
            ItemStackHandler buffer = itemBuffers.get(direction);
            for (int slot = 0; slot < buffer.getSlots(); slot++) {
                buffered += buffer.getStackInSlot(slot).getCount();
            }
            ItemPortDebug debug = itemPortDebug.get(direction);
            snapshots.add(direction.getSerializedName()
                    + ":" + (mode == ConstructionPortMode.ITEM_OUTPUT ? "OUT" : "IN")
                    + " buf=" + buffered
                    + " 内入=" + debug.internalInserted
                    + " 内出=" + debug.internalExtracted
                    + " 外入=" + debug.externalInserted
                    + " 外出=" + debug.externalExtracted
                    + " 查询=" + debug.internalQueries + "/" + debug.externalQueries
                    + " 模拟=" + debug.internalSimulations + "/" + debug.externalSimulations);
            debug.reset();
        }
        // Returns a fixed message when no face is an item port, otherwise the face reports joined
        // by vertical bars.
        return snapshots.isEmpty() ? "无物品端口" : String.join(" | ", snapshots);
    }

    /**
     * Same pattern as the item handlers: input faces are fillable from outside and drainable
     * inside, output faces the reverse.
     */
    @Nullable
    public IFluidHandler getExternalFluidHandler(Direction direction) {
        return switch (getPortMode(direction)) {
            case FLUID_INPUT -> new PortFluidHandler(direction, true, false);
            case FLUID_OUTPUT -> new PortFluidHandler(direction, false, true);
            default -> null;
        };
    }

    @Nullable
    public IFluidHandler getInternalFluidHandler(Direction direction) {
        return switch (getPortMode(direction)) {
            case FLUID_INPUT -> new PortFluidHandler(direction, false, true);
            case FLUID_OUTPUT -> new PortFluidHandler(direction, true, false);
            default -> null;
        };
    }

    /**
     * Outside neighbours see a signal only on REDSTONE_OUTPUT faces, which tickRoom copies from
     * the room.
     */
    public int getExternalRedstoneSignal(Direction direction) {
        return getPortMode(direction) == ConstructionPortMode.REDSTONE_OUTPUT ? redstoneSignals.get(direction) : 0;
    }

    /**
     * The room sees a signal only on REDSTONE_INPUT faces, which tickRoom copies from the host
     * world.
     */
    public int getInternalRedstoneSignal(Direction direction) {
        return getPortMode(direction) == ConstructionPortMode.REDSTONE_INPUT ? redstoneSignals.get(direction) : 0;
    }

    @Override
    public float getGeneratedSpeed() {
        return bridgeSourceMode ? bridgedSourceSpeed : 0.0F;
    }

    /**
     * In source mode the bridged capacity replaces the normal one, and lastCapacityProvided is
     * updated to match.
     */
    @Override
    public float calculateAddedStressCapacity() {
        if (!bridgeSourceMode) {
            return super.calculateAddedStressCapacity();
        }
        lastCapacityProvided = bridgedCapacity;
        return bridgedCapacity;
    }

    /**
     * Any KINETIC_INPUT face makes the bridged stress replace the normal stress calculation.
     */
    @Override
    public float calculateStressApplied() {
        if (countKineticPorts(ConstructionPortMode.KINETIC_INPUT) == 0) {
            return super.calculateStressApplied();
        }
        lastStressApplied = bridgedStress;
        return bridgedStress;
    }

    /**
     * Network capacity divided by the absolute speed, giving capacity per unit of speed; with
     * 2,048 at speed 32 this returns 64. Speeds below 0.001, or no network, give 0 so the division
     * cannot blow up.
     */
    public float getExportedCapacity() {
        float speed = Math.abs(getTheoreticalSpeed());
        return speed < 1.0e-3F || !hasNetwork() ? 0.0F
                : getOrCreateNetwork().calculateCapacity() / speed;
    }

    /**
     * Same per-speed scaling for the network's total stress, used to carry load across the bridge.
     */
    public float getExportedStress() {
        float speed = Math.abs(getTheoreticalSpeed());
        return speed < 1.0e-3F || !hasNetwork() ? 0.0F
                : getOrCreateNetwork().calculateStress() / speed;
    }

    private void tickRoom(ServerLevel hostLevel) {
        if (roomId == null) {
            return;
        }
        ConstructionRoomData.RoomRecord record = ConstructionRoomManager.get(hostLevel.getServer(), roomId).orElse(null);
        ServerLevel room = hostLevel.getServer().getLevel(ConstructionRoomManager.CONSTRUCTION_DIMENSION);
        // Once the manager no longer lists this block as host, the room is unbound locally and the
        // client is told.
        if (record == null || !record.isHostedBy(hostLevel, getBlockPos())) {
            roomId = null;
            setChanged();
            sendData();
            return;
        }
        // Without the room level loaded, nothing can be relayed this tick.
        if (room == null) {
            return;
        }
        ensureEntryAnchor(hostLevel);
        // Port modes are pushed to the room every 20 game ticks as a resync; cyclePort also pushes
        // each change at once.
        if (hostLevel.getGameTime() % 20L == 0L) {
            syncRoomPortModes(room, record);
        }
        for (Direction direction : Direction.values()) {
            ConstructionPortMode mode = getPortMode(direction);
            int previous = redstoneSignals.get(direction);
            int next = previous;
            if (mode == ConstructionPortMode.REDSTONE_INPUT) {
                // An input face reads the host-world signal coming from the neighbour on that
                // side.
                next = hostLevel.getSignal(getBlockPos().relative(direction), direction);
            } else if (mode == ConstructionPortMode.REDSTONE_OUTPUT) {
                BlockPos socket = record.socketPosition(direction);
                // An output face reads the room signal arriving at its socket from the opposite
                // side; a north face reads the block south of its north socket.
                next = room.getSignal(socket.relative(direction.getOpposite()), direction.getOpposite());
            }
            // Neighbours on both sides are notified only when a value changes, so a steady signal
            // costs no block updates.
            if (next != previous) {
                redstoneSignals.put(direction, next);
                hostLevel.updateNeighborsAt(getBlockPos(), getBlockState().getBlock());
                room.updateNeighborsAt(record.socketPosition(direction), ModBlocks.CONSTRUCTION_INTERFACE.get());
                setChanged();
            }
        }
    }

    /**
     * Balances rotation between the host network and interior interface networks in one of three
     * cases: some kinetic inputs, only outputs, or neither.
     */
    private void tickKineticBridge() {
        List<KineticPeer> inputPeers = getKineticPeers(ConstructionPortMode.KINETIC_INPUT);
        List<KineticPeer> outputPeers = getKineticPeers(ConstructionPortMode.KINETIC_OUTPUT);
        EnumMap<Direction, Boolean> desiredOutputConnections = new EnumMap<>(Direction.class);

        if (!inputPeers.isEmpty()) {
            // With inputs present, the host stops being a source and instead feeds the interior.
            updateBridgeSource(0.0F, false);
            // The host's exported capacity is split evenly: 60 across 3 input interfaces gives
            // each 20.
            float capacityShare = getExportedCapacity() / inputPeers.size();
            for (KineticPeer peer : inputPeers) {
                peer.blockEntity().setBridgedStress(0.0F);
                peer.blockEntity().setBridgedCapacity(capacityShare);
                // Each input interface becomes a source turning at the host's speed.
                peer.blockEntity().updateBridgeSource(getTheoreticalSpeed(), true);
            }
            // Output interfaces cannot drive anything while inputs exist; their source mode and
            // stress are cleared.
            for (KineticPeer peer : outputPeers) {
                peer.blockEntity().updateBridgeSource(0.0F, false);
                peer.blockEntity().setBridgedStress(0.0F);
            }
            // Network ids of interior networks driven by an input interface; an output face counts
            // as connected only if its interface sits on one of them and turns.
            Set<Long> drivenInteriorNetworks = inputPeers.stream()
                    .map(peer -> peer.blockEntity().network)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toSet());
            for (KineticPeer peer : outputPeers) {
                ConstructionInterfaceBlockEntity output = peer.blockEntity();
                boolean connectedThroughInterior = output.network != null
                        && drivenInteriorNetworks.contains(output.network)
                        && Math.abs(output.getTheoreticalSpeed()) >= 1.0e-3F;
                desiredOutputConnections.put(peer.direction(), connectedThroughInterior);
            }
            // The host takes on the load of each distinct driven interior network, so outside
            // machines feel the room's consumers.
            setBridgedStress(sumDistinctNetworkStress(inputPeers));
        } else if (!outputPeers.isEmpty()) {
            for (KineticPeer peer : outputPeers) {
                peer.blockEntity().updateBridgeSource(0.0F, false);
            }
            // With only outputs, the first turning output interface drives, or the first output
            // when none is turning.
            KineticPeer driver = findPoweredPeer(outputPeers);
            List<KineticPeer> activeOutputs = peersOnSameNetwork(outputPeers, driver);
            setBridgedStress(0.0F);
            // The host becomes a source at the driver's speed and offers the driver's exported
            // capacity to the outside.
            setBridgedCapacity(driver.blockEntity().getExportedCapacity());
            updateBridgeSource(driver.blockEntity().getTheoreticalSpeed(), true);
            // Host network stress is shared among outputs on the driver's network: 30 over 2
            // outputs gives 15 each, others get 0.
            float stressShare = activeOutputs.isEmpty() ? 0.0F : getExportedStress() / activeOutputs.size();
            for (KineticPeer peer : outputPeers) {
                peer.blockEntity().setBridgedStress(activeOutputs.contains(peer) ? stressShare : 0.0F);
                desiredOutputConnections.put(peer.direction(), activeOutputs.contains(peer)
                        && Math.abs(peer.blockEntity().getTheoreticalSpeed()) >= 1.0e-3F);
            }
        } else {
            // No kinetic ports: all bridge values are reset and the host leaves source mode.
            setBridgedStress(0.0F);
            setBridgedCapacity(0.0F);
            updateBridgeSource(0.0F, false);
        }

        updateExternalOutputConnections(desiredOutputConnections);
    }

    private void updateExternalOutputConnections(EnumMap<Direction, Boolean> desiredConnections) {
        boolean changed = false;
        for (Direction direction : Direction.values()) {
            // Faces that are no longer KINETIC_OUTPUT are forced to false even when the map holds
            // an older entry.
            boolean desired = getPortMode(direction) == ConstructionPortMode.KINETIC_OUTPUT
                    && desiredConnections.getOrDefault(direction, false);
            if (kineticOutputConnections.getOrDefault(direction, false) != desired) {
                kineticOutputConnections.put(direction, desired);
                changed = true;
            }
        }
        // On any change, updateSpeed is set and neighbours are notified so adjacent kinetic blocks
        // recheck their connection to this face.
        if (changed && getLevel() instanceof ServerLevel level) {
            updateSpeed = true;
            level.updateNeighborsAt(getBlockPos(), getBlockState().getBlock());
            setChanged();
            sendData();
        }
    }

    private float sumDistinctNetworkStress(List<KineticPeer> peers) {
        Set<Long> visitedNetworks = new HashSet<>();
        float total = 0.0F;
        for (KineticPeer peer : peers) {
            ConstructionInterfaceBlockEntity blockEntity = peer.blockEntity();
            // A network id adds stress only the first time it is seen; two inputs on one interior
            // network with stress 8 contribute 8, not 16.
            if (blockEntity.hasNetwork() && visitedNetworks.add(blockEntity.network)) {
                total += blockEntity.getExportedStress();
            }
        }
        return total;
    }

    private static KineticPeer findPoweredPeer(List<KineticPeer> peers) {
        return peers.stream()
                .filter(peer -> Math.abs(peer.blockEntity().getTheoreticalSpeed()) >= 1.0e-3F)
                .findFirst()
                .orElse(peers.getFirst());
    }

    private static List<KineticPeer> peersOnSameNetwork(List<KineticPeer> peers, KineticPeer driver) {
        Long network = driver.blockEntity().network;
        // A driver without a network pairs only with itself.
        if (network == null) {
            return List.of(driver);
        }
        return peers.stream()
                .filter(peer -> Objects.equals(peer.blockEntity().network, network))
                .toList();
    }

    private void updateBridgeSource(float speed, boolean sourceMode) {
        // Skips the change when the mode is unchanged and the speed differs by less than 0.001,
        // which avoids detaching and reattaching every tick.
        if (bridgeSourceMode == sourceMode && Math.abs(bridgedSourceSpeed - speed) < 1.0e-3F) {
            return;
        }
        // Leaves the current network before the source parameters change, so the old network drops
        // this block's contribution.
        detachKinetics();
        clearKineticInformation();
        bridgeSourceMode = sourceMode;
        bridgedSourceSpeed = sourceMode ? speed : 0.0F;
        if (!sourceMode) {
            bridgedCapacity = 0.0F;
        }
        // Only a non-zero speed starts a network keyed by this block's position; source mode with
        // a near-zero speed leaves the block detached.
        if (sourceMode && Math.abs(speed) >= 1.0e-3F) {
            setSpeed(speed);
            setNetwork(getBlockPos().asLong());
            attachKinetics();
        } else if (!sourceMode) {
            // Leaving source mode asks the kinetic base to work out speed again on its own.
            updateSpeed = true;
        }
        setChanged();
    }

    private void setBridgedCapacity(float capacity) {
        // Bad values become 0 before comparison; changes below 0.001 are ignored.
        capacity = sanitizeStressValue(capacity);
        if (Math.abs(bridgedCapacity - capacity) < 1.0e-3F) {
            return;
        }
        bridgedCapacity = capacity;
        lastCapacityProvided = capacity;
        // The network's capacity entry is updated only while this block is a source attached to a
        // network.
        if (bridgeSourceMode && hasNetwork()) {
            getOrCreateNetwork().updateCapacityFor(this, capacity);
        }
        setChanged();
    }

    private void setBridgedStress(float stress) {
        stress = sanitizeStressValue(stress);
        if (Math.abs(bridgedStress - stress) < 1.0e-3F) {
            return;
        }
        bridgedStress = stress;
        lastStressApplied = stress;
        if (hasNetwork()) {
            getOrCreateNetwork().updateStressFor(this, stress);
        }
        setChanged();
    }

    /**
     * NaN, infinite, zero and negative values all become 0; for example -3 or a result of dividing
     * by zero turns into 0.
     */
    private static float sanitizeStressValue(float value) {
        return Float.isFinite(value) && value > 0.0F ? value : 0.0F;
    }

    /**
     * Public entry point for a full port-mode resync; does nothing off the server, without a room,
     * or when record or room level is missing.
     */
    public void syncRoomPortModes() {
        if (!(getLevel() instanceof ServerLevel hostLevel) || roomId == null) {
            return;
        }
        ConstructionRoomData.RoomRecord record = ConstructionRoomManager.get(hostLevel.getServer(), roomId).orElse(null);
        ServerLevel room = hostLevel.getServer().getLevel(ConstructionRoomManager.CONSTRUCTION_DIMENSION);
        if (record != null && room != null) {
            syncRoomPortModes(room, record);
        }
    }

    private void syncRoomPortModes(ServerLevel room, ConstructionRoomData.RoomRecord record) {
        for (Direction direction : Direction.values()) {
            // Faces whose socket holds no interface block entity are skipped silently.
            BlockEntity blockEntity = room.getBlockEntity(record.socketPosition(direction));
            if (blockEntity instanceof ConstructionInterfaceBlockEntity interfaceBlockEntity) {
                interfaceBlockEntity.setPortMode(getPortMode(direction));
            }
        }
    }

    /**
     * Collects interface block entities at sockets of faces with the given mode; returns an empty
     * list off the server or when the room cannot be resolved.
     */
    private List<KineticPeer> getKineticPeers(ConstructionPortMode mode) {
        List<KineticPeer> peers = new ArrayList<>();
        if (!(getLevel() instanceof ServerLevel hostLevel) || roomId == null) {
            return peers;
        }
        ConstructionRoomData.RoomRecord record = ConstructionRoomManager.get(hostLevel.getServer(), roomId).orElse(null);
        ServerLevel room = hostLevel.getServer().getLevel(ConstructionRoomManager.CONSTRUCTION_DIMENSION);
        if (record == null || room == null) {
            return peers;
        }
        for (Direction direction : Direction.values()) {
            if (getPortMode(direction) != mode) {
                continue;
            }
            BlockEntity blockEntity = room.getBlockEntity(record.socketPosition(direction));
            if (blockEntity instanceof ConstructionInterfaceBlockEntity peer) {
                peers.add(new KineticPeer(direction, peer));
            }
        }
        return peers;
    }

    /**
     * Counts faces by mode alone, whether or not a room or interface exists.
     */
    private int countKineticPorts(ConstructionPortMode mode) {
        return (int) ports.values().stream().filter(portMode -> portMode == mode).count();
    }

    /**
     * Full kinetic reset: detach, clear Create's stored kinetic data, zero all bridge values and
     * ask the base to recompute speed.
     */
    public void refreshKinetics() {
        detachKinetics();
        clearKineticInformation();
        bridgeSourceMode = false;
        bridgedSourceSpeed = 0.0F;
        bridgedCapacity = 0.0F;
        bridgedStress = 0.0F;
        updateSpeed = true;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        if (roomId != null) {
            tag.putUUID("RoomId", roomId);
        }
        tag.putBoolean("EntryAnchorActive", entryAnchorActive);
        if (entryAnchorPosition != null) {
            tag.putLong("EntryAnchorPosition", entryAnchorPosition.asLong());
        }
        // Mode ids and signals are stored as arrays indexed by Direction ordinal (down 0 through
        // east 5).
        int[] modeIds = new int[Direction.values().length];
        CompoundTag itemTags = new CompoundTag();
        CompoundTag fluidTags = new CompoundTag();
        int[] signals = new int[Direction.values().length];
        int activeKineticOutputs = 0;
        for (Direction direction : Direction.values()) {
            int index = direction.ordinal();
            modeIds[index] = getPortMode(direction).ordinal();
            itemTags.put(direction.getSerializedName(), itemBuffers.get(direction).serializeNBT(registries));
            fluidTags.put(direction.getSerializedName(), fluidBuffers.get(direction).writeToNBT(registries, new CompoundTag()));
            signals[index] = redstoneSignals.get(direction);
            if (kineticOutputConnections.getOrDefault(direction, false)) {
                // Bitmask of connected output faces; down (bit 0) and east (bit 5) give 1 | 32 =
                // 33.
                activeKineticOutputs |= 1 << index;
            }
        }
        tag.putIntArray("PortModes", modeIds);
        tag.put("ItemBuffers", itemTags);
        tag.put("FluidBuffers", fluidTags);
        tag.putIntArray("RedstoneSignals", signals);
        // Connection flags go only to clients; on the server they are rebuilt by
        // tickKineticBridge.
        if (clientPacket) {
            tag.putInt("ActiveKineticOutputs", activeKineticOutputs);
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        roomId = tag.hasUUID("RoomId") ? tag.getUUID("RoomId") : null;
        entryAnchorActive = tag.getBoolean("EntryAnchorActive");
        entryAnchorPosition = tag.contains("EntryAnchorPosition")
                ? BlockPos.of(tag.getLong("EntryAnchorPosition"))
                : null;
        // The anchor entity does not survive a reload, so the flag is cleared for
        // ensureEntryAnchor to add it again.
        entryAnchorRegistered = false;
        int[] modeIds = tag.getIntArray("PortModes");
        int[] signals = tag.getIntArray("RedstoneSignals");
        int activeKineticOutputs = clientPacket ? tag.getInt("ActiveKineticOutputs") : 0;
        CompoundTag itemTags = tag.getCompound("ItemBuffers");
        CompoundTag fluidTags = tag.getCompound("FluidBuffers");
        for (Direction direction : Direction.values()) {
            int index = direction.ordinal();
            // Short or absent arrays fall back to mode id 0 and signal 0 for the missing faces.
            ConstructionPortMode portMode = ConstructionPortMode.fromId(index < modeIds.length ? modeIds[index] : 0);
            ports.put(direction, portMode);
            redstoneSignals.put(direction, index < signals.length ? signals[index] : 0);
            kineticOutputConnections.put(direction, (activeKineticOutputs & (1 << index)) != 0);
            // A buffer is overwritten only when the tag has an entry for that face; otherwise its
            // current contents stay.
            if (itemTags.contains(direction.getSerializedName())) {
                itemBuffers.get(direction).deserializeNBT(registries, itemTags.getCompound(direction.getSerializedName()));
            }
            if (fluidTags.contains(direction.getSerializedName())) {
                fluidBuffers.get(direction).readFromNBT(registries, fluidTags.getCompound(direction.getSerializedName()));
            }
        }
    }

    /**
     * Restricted view over one face's shared item buffer; the flags decide which operations pass
     * through and which debug counters record them.
     */
    private final class PortItemHandler implements IItemHandler {
        private final Direction direction;
        private final boolean allowInsert;
        private final boolean allowExtract;
        private final boolean externalView;

        private PortItemHandler(Direction direction, boolean allowInsert, boolean allowExtract, boolean externalView) {
            this.direction = direction;
            this.allowInsert = allowInsert;
            this.allowExtract = allowExtract;
            this.externalView = externalView;
        }

        private ItemStackHandler buffer() {
            return itemBuffers.get(direction);
        }

        @Override
        public int getSlots() {
            return buffer().getSlots();
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return buffer().getStackInSlot(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // A blocked insert returns the whole stack, meaning nothing was taken.
            if (!allowInsert) {
                return stack;
            }
            ItemPortDebug debug = itemPortDebug.get(direction);
            // Simulated calls are counted separately and never add to the moved-item totals.
            if (simulate) {
                if (externalView) {
                    debug.externalSimulations++;
                } else {
                    debug.internalSimulations++;
                }
            }
            ItemStack remainder = buffer().insertItem(slot, stack, simulate);
            if (!simulate) {
                // Moved count is offered minus remainder: 64 offered with 10 left over records 54.
                int inserted = Math.max(0, stack.getCount() - remainder.getCount());
                if (externalView) {
                    debug.externalInserted += inserted;
                } else {
                    debug.internalInserted += inserted;
                }
            }
            return remainder;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // A blocked extract returns an empty stack.
            if (!allowExtract) {
                return ItemStack.EMPTY;
            }
            ItemPortDebug debug = itemPortDebug.get(direction);
            if (simulate) {
                if (externalView) {
                    debug.externalSimulations++;
                } else {
                    debug.internalSimulations++;
                }
            }
            // Requests are capped at 64 items per call, whatever amount the caller asks for.
            ItemStack extracted = buffer().extractItem(slot, Math.min(amount, 64), simulate);
            if (!simulate) {
                if (externalView) {
                    debug.externalExtracted += extracted.getCount();
                } else {
                    debug.internalExtracted += extracted.getCount();
                }
            }
            return extracted;
        }

        @Override
        public int getSlotLimit(int slot) {
            return buffer().getSlotLimit(slot);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Reports every item invalid when inserting is blocked, so callers see the same rule
            // before trying.
            return allowInsert && buffer().isItemValid(slot, stack);
        }
    }

    /**
     * Plain counters with no synchronisation or saving; they live only until the next snapshot or
     * unload.
     */
    private static final class ItemPortDebug {
        private int internalQueries;
        private int externalQueries;
        private int internalInserted;
        private int internalExtracted;
        private int externalInserted;
        private int externalExtracted;
        private int internalSimulations;
        private int externalSimulations;

        private void reset() {
            internalQueries = 0;
            externalQueries = 0;
            internalInserted = 0;
            internalExtracted = 0;
            externalInserted = 0;
            externalExtracted = 0;
            internalSimulations = 0;
            externalSimulations = 0;
        }
    }

    /**
     * Restricted view over one face's tank, with the same direction rules as the item view.
     */
    private final class PortFluidHandler implements IFluidHandler {
        private final Direction direction;
        private final boolean allowFill;
        private final boolean allowDrain;

        private PortFluidHandler(Direction direction, boolean allowFill, boolean allowDrain) {
            this.direction = direction;
            this.allowFill = allowFill;
            this.allowDrain = allowDrain;
        }

        private FluidTank tank() {
            return fluidBuffers.get(direction);
        }

        @Override
        public int getTanks() {
            return tank().getTanks();
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            return tank().getFluidInTank(tank);
        }

        @Override
        public int getTankCapacity(int tank) {
            return tank().getTankCapacity(tank);
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            // Reports every fluid invalid when filling is blocked.
            return allowFill && tank().isFluidValid(tank, stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            // Fills at most 1,000 per call on a copy of the request; offering 4,000 lets at most
            // 1,000 in.
            return allowFill ? tank().fill(resource.copyWithAmount(Math.min(resource.getAmount(), 1_000)), action) : 0;
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            // Drains at most 1,000 of the requested fluid per call.
            return allowDrain ? tank().drain(resource.copyWithAmount(Math.min(resource.getAmount(), 1_000)), action) : FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            return allowDrain ? tank().drain(Math.min(maxDrain, 1_000), action) : FluidStack.EMPTY;
        }
    }

    /**
     * Pairs a face with the interface block entity found at its room socket.
     */
    private record KineticPeer(Direction direction, ConstructionInterfaceBlockEntity blockEntity) {
    }
}
