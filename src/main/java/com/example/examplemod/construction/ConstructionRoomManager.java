/*
 * Manages pocket rooms that live side by side in one shared dimension. Each room is bound to a
 * host block entity somewhere else and is tracked by a persistent record in ConstructionRoomData.
 * getOrCreate reuses or allocates a record, adds chunk tickets at both ends and builds the shell;
 * enter and exit move players across and refresh capabilities at the host and the six interface
 * sockets. tickActiveRooms renews tickets for unpacked rooms each tick and runs an orphan sweep
 * every 200 ticks. The migration calls delegate ownership changes to the data object and drop or
 * renew tickets to match, while static debug counters collect per-room tick statistics only when
 * debug mode is on.
 */
package com.example.examplemod.construction;

import com.example.examplemod.block.ConstructionInterfaceBlock;
import com.example.examplemod.blockentity.ConstructionBlockEntity;
import com.example.examplemod.blockentity.ConstructionInterfaceBlockEntity;
import com.example.examplemod.registry.ModBlocks;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;

import static com.example.examplemod.construction.ConstructionRoomData.RoomRecord.OUTER_SIZE;

public final class ConstructionRoomManager {
    /**
     * Tickets expire 200 ticks after they were last added, so a room whose renewals stop stays
     * loaded for at most that long; the same value also sets how often tickActiveRooms runs the
     * orphan sweep.
     */
    private static final int ACTIVE_TICKET_LIFETIME_TICKS = 200;
    private static final int HOST_TICKET_RADIUS = 2;
    /**
     * Both ticket radii count chunks around a single centre chunk: the host's chunk for the host
     * ticket, and the chunk holding the room's origin corner (not its middle) for the room ticket.
     */
    private static final int ROOM_TICKET_RADIUS = 3;
    /**
     * Tickets are keyed by room UUID, so each room's tickets can be removed on their own; the
     * comparator orders them by the UUID's string form.
     */
    private static final TicketType<UUID> HOST_TICKET = TicketType.create(
            "examplemod_construction_host",
            Comparator.comparing(UUID::toString),
            ACTIVE_TICKET_LIFETIME_TICKS);
    private static final TicketType<UUID> ROOM_TICKET = TicketType.create(
            "examplemod_construction_room",
            Comparator.comparing(UUID::toString),
            ACTIVE_TICKET_LIFETIME_TICKS);
    /**
     * Per-room debug statistics keyed by room id; kept only in memory and emptied whenever debug
     * mode is toggled.
     */
    private static final Map<UUID, DebugCounters> DEBUG_COUNTERS = new HashMap<>();
    private static boolean debugEnabled;
    /**
     * Every room sits in this single level, each at its own origin.
     */
    public static final ResourceKey<Level> CONSTRUCTION_DIMENSION = ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("examplemod", "construction"));

    private ConstructionRoomManager() {
    }

    public static Optional<ConstructionRoomData.RoomRecord> get(MinecraftServer server, UUID id) {
        return ConstructionRoomData.get(server).get(id);
    }

    /**
     * An existing id is reused only while its record is still hosted at exactly this level and
     * position; a null id, an unknown id or a record owned by another host all lead to a new
     * record. The new record's area is cleared before the shell is built, so anything already
     * standing at that origin is wiped first.
     */
    public static ConstructionRoomData.RoomRecord getOrCreate(ServerLevel hostLevel, BlockPos hostPos, UUID existingId) {
        ConstructionRoomData data = ConstructionRoomData.get(hostLevel.getServer());
        ConstructionRoomData.RoomRecord record = existingId == null ? null : data.get(existingId)
                .filter(existing -> existing.isHostedBy(hostLevel, hostPos))
                .orElse(null);
        boolean created = record == null;
        if (record == null) {
            record = data.create(hostLevel, hostPos);
        }
        ServerLevel level = hostLevel.getServer().getLevel(CONSTRUCTION_DIMENSION);
        if (level == null) {
            throw new IllegalStateException("Construction dimension is not available");
        }
        keepActive(hostLevel.getServer(), record);
        if (created) {
            clearRoom(hostLevel.getServer(), record);
        }
        // buildRoom returns early when a shell block already sits at the origin corner, so repeat
        // calls for a standing room change nothing.
        buildRoom(level, record);
        return record;
    }

    /**
     * Packed rooms are skipped and get no renewal, so their old tickets lapse within the ticket
     * lifetime. Example: at server tick 400, 400 % 200 == 0, so the orphan sweep runs first and
     * then every unpacked room is renewed.
     */
    public static void tickActiveRooms(MinecraftServer server) {
        int serverTick = server.getTickCount();
        if (serverTick % ACTIVE_TICKET_LIFETIME_TICKS == 0) {
            cleanupOrphanedRooms(server);
        }
        for (ConstructionRoomData.RoomRecord record : ConstructionRoomData.get(server).records()) {
            if (record.isPacked()) {
                continue;
            }
            keepActive(server, record);
            if (!debugEnabled) {
                continue;
            }
            // Counters are created lazily, on the first renewal of each room after debug mode was
            // switched on.
            DebugCounters counters = DEBUG_COUNTERS.computeIfAbsent(record.id(), ignored -> new DebugCounters());
            counters.renewals++;
            counters.lastRenewTick = serverTick;
            // Example: at tick 1240 (1240 % 20 == 0) a report is sent and the three counts reset,
            // so each report covers about 20 ticks; the last-seen tick fields are kept, so the
            // reported ages keep growing between events.
            if (serverTick % 20 == 0) {
                sendDebugReport(server, record, counters, serverTick);
                counters.renewals = 0;
                counters.hostTicks = 0;
                counters.interfaceTicks = 0;
            }
        }
    }

    /**
     * Records that the room's host ticked at serverTick; this does nothing when debug is off or
     * the id is null.
     */
    public static void noteHostTick(UUID roomId, int serverTick) {
        if (!debugEnabled || roomId == null) {
            return;
        }
        DebugCounters counters = DEBUG_COUNTERS.computeIfAbsent(roomId, ignored -> new DebugCounters());
        counters.hostTicks++;
        counters.lastHostTick = serverTick;
    }

    /**
     * Maps an interior position to its room through findInterior; positions outside every room are
     * not counted anywhere.
     */
    public static void noteInteriorInterfaceTick(ServerLevel level, BlockPos pos) {
        if (!debugEnabled) {
            return;
        }
        ConstructionRoomData.get(level.getServer()).findInterior(pos).ifPresent(record -> {
            DebugCounters counters = DEBUG_COUNTERS.computeIfAbsent(record.id(), ignored -> new DebugCounters());
            counters.interfaceTicks++;
            counters.lastInterfaceTick = level.getServer().getTickCount();
        });
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Toggling in either direction discards all counters, so each debug session starts from zero.
     */
    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
        DEBUG_COUNTERS.clear();
    }

    /**
     * Gathers five status lines for one room: ticket and tick counts, chunk states, running
     * machines, the host's item snapshot, and the item-port layout. It sends them only to players
     * inside the room or within 128 blocks of the host in the host's dimension.
     */
    private static void sendDebugReport(
            MinecraftServer server,
            ConstructionRoomData.RoomRecord record,
            DebugCounters counters,
            int serverTick) {
        ServerLevel hostLevel = server.getLevel(ResourceKey.create(Registries.DIMENSION, record.hostDimension()));
        ServerLevel roomLevel = server.getLevel(CONSTRUCTION_DIMENSION);
        // The first 8 characters of the UUID string, used as a short label.
        String id = record.id().toString().substring(0, 8);
        String hostAge = tickAge(serverTick, counters.lastHostTick);
        String interfaceAge = tickAge(serverTick, counters.lastInterfaceTick);

        String hostChunk = "---";
        float hostRequestedSpeed = 0.0F;
        // These placeholder values stay in the report when the host level or the host block entity
        // is missing.
        String itemTransferDebug = "主机不可用";
        ConstructionBlockEntity hostForDebug = null;
        if (hostLevel != null) {
            ChunkPos hostChunkPos = new ChunkPos(record.hostPos());
            hostChunk = chunkState(hostLevel, hostChunkPos, record.hostPos());
            BlockEntity hostBlockEntity = hostLevel.getBlockEntity(record.hostPos());
            if (hostBlockEntity instanceof ConstructionBlockEntity host) {
                hostForDebug = host;
                hostRequestedSpeed = host.getSpeed();
                itemTransferDebug = host.takeItemPortDebugSnapshot();
            }
        }

        StringBuilder itemRouteDebug = new StringBuilder();
        if (roomLevel != null && hostForDebug != null) {
            // Only sides set to item input or item output are inspected. For each one, the anchor
            // is the block one step from its socket in the opposite direction, i.e. the room-side
            // neighbour the socket faces.
            for (Direction direction : Direction.values()) {
                ConstructionPortMode mode = hostForDebug.getPortMode(direction);
                if (mode != ConstructionPortMode.ITEM_INPUT && mode != ConstructionPortMode.ITEM_OUTPUT) {
                    continue;
                }
                BlockPos socket = record.socketPosition(direction);
                Direction face = direction.getOpposite();
                BlockPos anchor = socket.relative(face);
                String neighborKey = BuiltInRegistries.BLOCK.getKey(roomLevel.getBlockState(anchor).getBlock()).toString();
                BlockEntity beyond = roomLevel.getBlockEntity(anchor);
                String beKey = beyond == null ? "none" : BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(beyond.getType()).toString();
                // The socket is queried on the side that faces the anchor, and the anchor on the
                // side that faces back toward the socket, so both ends of the link are checked.
                boolean interfaceItemHandler = roomLevel.getCapability(
                        Capabilities.ItemHandler.BLOCK,
                        socket,
                        face) != null;
                boolean neighborItemHandler = roomLevel.getCapability(
                        Capabilities.ItemHandler.BLOCK,
                        anchor,
                        face.getOpposite()) != null;
                if (!itemRouteDebug.isEmpty()) {
                    itemRouteDebug.append(" | ");
                }
                itemRouteDebug.append(direction.getSerializedName())
                        .append(':')
                        .append(mode == ConstructionPortMode.ITEM_OUTPUT ? "OUT" : "IN")
                        .append(" 面=").append(face.getSerializedName())
                        .append(" 邻=").append(neighborKey)
                        .append('/').append(beKey)
                        .append(" 接口能力=").append(interfaceItemHandler ? 'Y' : 'N')
                        .append(" 邻能力=").append(neighborItemHandler ? 'Y' : 'N');
            }
        }

        StringBuilder chunkStates = new StringBuilder();
        int loadedEntityBlocks = 0;
        int kineticBlocks = 0;
        int movingKinetics = 0;
        int overstressed = 0;
        int interfaceBlocks = 0;
        int entities = 0;
        int droppedItems = 0;
        int contraptions = 0;
        int players = 0;
        if (roomLevel != null) {
            // The chunk range runs from the origin's chunk to the chunk holding the far x/z
            // corner. For example, an origin at x = 32 (chunk 2) and a far corner at x = 48 cover
            // chunks 2 and 3.
            ChunkPos minChunk = new ChunkPos(record.origin());
            ChunkPos maxChunk = new ChunkPos(record.origin().offset(OUTER_SIZE - 1, 0, OUTER_SIZE - 1));
            for (int x = minChunk.x; x <= maxChunk.x; x++) {
                for (int z = minChunk.z; z <= maxChunk.z; z++) {
                    ChunkPos chunkPos = new ChunkPos(x, z);
                    // This probe, at the middle of the chunk and 8 blocks above the origin, is
                    // used only for the entity-ticking check.
                    BlockPos probe = new BlockPos(chunkPos.getMiddleBlockX(), record.origin().getY() + 8, chunkPos.getMiddleBlockZ());
                    if (!chunkStates.isEmpty()) {
                        chunkStates.append(' ');
                    }
                    chunkStates.append(x).append(',').append(z).append('=').append(chunkState(roomLevel, chunkPos, probe));
                    // getChunkNow returns null for chunks that are not loaded, so counting never
                    // forces a load; those chunks still appear in the state string.
                    LevelChunk chunk = roomLevel.getChunkSource().getChunkNow(x, z);
                    if (chunk == null) {
                        continue;
                    }
                    for (Map.Entry<BlockPos, BlockEntity> entry : chunk.getBlockEntities().entrySet()) {
                        // A chunk can hold block entities outside this room, so only positions
                        // inside the record are counted.
                        if (!record.contains(entry.getKey())) {
                            continue;
                        }
                        BlockEntity blockEntity = entry.getValue();
                        loadedEntityBlocks++;
                        if (blockEntity instanceof ConstructionInterfaceBlockEntity) {
                            interfaceBlocks++;
                        }
                        if (blockEntity instanceof KineticBlockEntity kinetic) {
                            kineticBlocks++;
                            // Speeds with magnitude below 0.001 count as stopped.
                            if (Math.abs(kinetic.getSpeed()) >= 0.001F) {
                                movingKinetics++;
                            }
                            if (kinetic.isOverStressed()) {
                                overstressed++;
                            }
                        }
                    }
                }
            }
            // The box spans the whole outer cube, from origin to origin + OUTER_SIZE on each axis,
            // so the last layer of blocks is included.
            AABB bounds = new AABB(
                    record.origin().getX(), record.origin().getY(), record.origin().getZ(),
                    record.origin().getX() + OUTER_SIZE, record.origin().getY() + OUTER_SIZE, record.origin().getZ() + OUTER_SIZE);
            List<Entity> roomEntities = roomLevel.getEntities((Entity) null, bounds, entity -> true);
            for (Entity entity : roomEntities) {
                entities++;
                if (entity instanceof ItemEntity) {
                    droppedItems++;
                }
                if (entity instanceof Player) {
                    players++;
                }
                // Contraption entities are recognised only by their simple class name containing
                // "Contraption".
                if (entity.getClass().getSimpleName().contains("Contraption")) {
                    contraptions++;
                }
            }
        }

        String line1 = "[工厂调试 " + id + "] 续票=" + counters.renewals
                + " 主机tick=" + counters.hostTicks + "(距" + hostAge + ") 接口tick="
                + counters.interfaceTicks + "(距" + interfaceAge + ") 内部玩家=" + players;
        String line2 = "[区块 " + id + "] 外=" + hostChunk
                + " 内=" + chunkStates
                + "  (L加载/B方块tick/E实体tick)";
        String line3 = "[运行 " + id + "] BE=" + loadedEntityBlocks
                + " 接口=" + interfaceBlocks
                + " 动力=" + kineticBlocks
                + " 转动=" + movingKinetics
                + " 过载=" + overstressed
                + " 实体=" + entities
                + " 物品=" + droppedItems
                + " 构造体=" + contraptions
                + " 外壳转速=" + String.format(Locale.ROOT, "%.1f", hostRequestedSpeed);
        String line4 = "[物品 " + id + "] " + itemTransferDebug;
        String line5 = "[接口 " + id + "] " + (itemRouteDebug.isEmpty() ? "无物品接口拓扑" : itemRouteDebug);
        // A player counts as inside only when in the room dimension and within the record's
        // bounds; "near" requires the host's dimension and a distance under 128 blocks to the
        // host.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            boolean inside = player.level().dimension().equals(CONSTRUCTION_DIMENSION)
                    && record.contains(player.blockPosition());
            boolean nearHost = player.level().dimension().location().equals(record.hostDimension())
                    && player.blockPosition().closerThan(record.hostPos(), 128.0D);
            if (inside || nearHost) {
                player.sendSystemMessage(Component.literal(line1));
                player.sendSystemMessage(Component.literal(line2));
                player.sendSystemMessage(Component.literal(line3));
                player.sendSystemMessage(Component.literal(line4));
                player.sendSystemMessage(Component.literal(line5));
            }
        }
    }

    /**
     * A last tick of zero or less gives a fixed "never" marker; otherwise the age is in ticks with
     * a "t" suffix, clamped at zero. Example: current 500 and last 470 give "30t".
     */
    private static String tickAge(int currentTick, int lastTick) {
        return lastTick <= 0 ? "从未" : Math.max(0, currentTick - lastTick) + "t";
    }

    /**
     * Returns a three-character code: L when the chunk is loaded, B when it ticks blocks, E when
     * the probe position ticks entities, and "-" for each that is false, e.g. "LB-".
     */
    private static String chunkState(ServerLevel level, ChunkPos pos, BlockPos entityProbe) {
        boolean loaded = level.getChunkSource().hasChunk(pos.x, pos.z);
        boolean blockTick = level.shouldTickBlocksAt(pos.toLong());
        boolean entityTick = level.isPositionEntityTicking(entityProbe);
        return (loaded ? "L" : "-") + (blockTick ? "B" : "-") + (entityTick ? "E" : "-");
    }

    /**
     * The three counts are reset after each report, while the last-seen tick fields persist across
     * resets.
     */
    private static final class DebugCounters {
        private int renewals;
        private int hostTicks;
        private int interfaceTicks;
        private int lastRenewTick;
        private int lastHostTick;
        private int lastInterfaceTick;
    }

    /**
     * getOrCreate can hand back a different id when the host's stored id is stale, so the id is
     * written back before port modes are synced. Capabilities are refreshed and the entry anchor
     * begun before the teleport. The player lands at origin offset (8.5, 1.1, 8.5), just above the
     * shell floor at y = 0.
     */
    public static void enter(ServerPlayer player, ConstructionBlockEntity host) {
        ConstructionRoomData.RoomRecord record = getOrCreate((ServerLevel) host.getLevel(), host.getBlockPos(), host.getRoomId());
        host.setRoomId(record.id());
        host.syncRoomPortModes();
        refreshTransferCapabilities(player.server, record);
        host.beginEntryAnchor(player);
        ServerLevel level = player.server.getLevel(CONSTRUCTION_DIMENSION);
        player.teleportTo(level, record.origin().getX() + 8.5, record.origin().getY() + 1.1, record.origin().getZ() + 8.5,
                player.getYRot(), player.getXRot());
    }

    /**
     * A console position outside every room sends the player to the overworld's shared spawn. If
     * the host's dimension is not loaded, a message is shown and the player stays where they are.
     */
    public static void exit(ServerPlayer player, BlockPos consolePos) {
        ConstructionRoomData.RoomRecord record = ConstructionRoomData.get(player.server).findInterior(consolePos).orElse(null);
        if (record == null) {
            player.teleportTo(player.server.overworld(), player.server.overworld().getSharedSpawnPos().getX() + 0.5,
                    player.server.overworld().getSharedSpawnPos().getY() + 1.0,
                    player.server.overworld().getSharedSpawnPos().getZ() + 0.5,
                    player.getYRot(), player.getXRot());
            return;
        }
        ServerLevel hostLevel = player.server.getLevel(ResourceKey.create(Registries.DIMENSION, record.hostDimension()));
        if (hostLevel == null) {
            player.displayClientMessage(Component.translatable("message.examplemod.construction.host_missing"), true);
            return;
        }
        BlockPos hostPos = record.hostPos();
        // The player is placed just above the host block. The host call below runs after the
        // teleport, so it already sees the player at the host.
        player.teleportTo(hostLevel, hostPos.getX() + 0.5, hostPos.getY() + 1.1, hostPos.getZ() + 0.5,
                player.getYRot(), player.getXRot());
        BlockEntity host = hostLevel.getBlockEntity(hostPos);
        if (host instanceof ConstructionBlockEntity construction) {
            construction.endEntryAnchorIfRoomEmpty();
        }
        refreshTransferCapabilities(player.server, record);
    }

    /**
     * Invalidates cached capabilities and notifies neighbours at the host and at all six sockets,
     * so adjacent blocks drop cached lookups and query again; a missing level is skipped.
     */
    private static void refreshTransferCapabilities(MinecraftServer server, ConstructionRoomData.RoomRecord record) {
        ServerLevel hostLevel = server.getLevel(ResourceKey.create(Registries.DIMENSION, record.hostDimension()));
        ServerLevel roomLevel = server.getLevel(CONSTRUCTION_DIMENSION);
        if (hostLevel != null) {
            hostLevel.invalidateCapabilities(record.hostPos());
            hostLevel.updateNeighborsAt(record.hostPos(), ModBlocks.CONSTRUCTION_BLOCK.get());
        }
        if (roomLevel != null) {
            for (Direction direction : Direction.values()) {
                BlockPos socket = record.socketPosition(direction);
                roomLevel.invalidateCapabilities(socket);
                roomLevel.updateNeighborsAt(socket, ModBlocks.CONSTRUCTION_INTERFACE.get());
            }
        }
    }

    /**
     * Returns a host only when the position lies in a room of the room dimension, the host level
     * is loaded, the room is not packed, and the block entity at the host position both names this
     * room id and is confirmed as its host by the record; otherwise null.
     */
    public static ConstructionBlockEntity findHost(ServerLevel level, BlockPos interiorPos) {
        if (!level.dimension().equals(CONSTRUCTION_DIMENSION)) {
            return null;
        }
        ConstructionRoomData.RoomRecord record = ConstructionRoomData.get(level.getServer()).findInterior(interiorPos).orElse(null);
        if (record == null) {
            return null;
        }
        ServerLevel hostLevel = level.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, record.hostDimension()));
        if (hostLevel == null || record.isPacked()) {
            return null;
        }
        BlockEntity blockEntity = hostLevel.getBlockEntity(record.hostPos());
        return blockEntity instanceof ConstructionBlockEntity host && record.id().equals(host.getRoomId())
                && record.isHostedBy(hostLevel, host.getBlockPos()) ? host : null;
    }

    /**
     * The record is read before the data call so its current host and origin are known for
     * releasing tickets. Tickets are dropped only when a token was issued and the record existed;
     * once packed, tickActiveRooms stops renewing them.
     */
    public static Optional<UUID> beginMigration(ServerLevel hostLevel, BlockPos hostPos, UUID roomId) {
        ConstructionRoomData data = ConstructionRoomData.get(hostLevel.getServer());
        ConstructionRoomData.RoomRecord record = data.get(roomId).orElse(null);
        Optional<UUID> token = data.beginMigration(roomId, hostLevel, hostPos);
        if (token.isPresent() && record != null) {
            releaseActiveTickets(hostLevel.getServer(), record);
        }
        return token;
    }

    public static boolean canClaim(MinecraftServer server, UUID roomId, UUID migrationToken) {
        return ConstructionRoomData.get(server).canClaim(roomId, migrationToken);
    }

    /**
     * On a successful claim, tickets are added at the new host at once instead of waiting for the
     * next tick.
     */
    public static boolean claim(ServerLevel hostLevel, BlockPos hostPos, UUID roomId, UUID migrationToken) {
        ConstructionRoomData data = ConstructionRoomData.get(hostLevel.getServer());
        boolean claimed = data.claim(roomId, migrationToken, hostLevel, hostPos);
        if (claimed) {
            data.get(roomId).ifPresent(record -> keepActive(hostLevel.getServer(), record));
        }
        return claimed;
    }

    /**
     * Like claim: a successful restore re-adds tickets immediately.
     */
    public static boolean restoreHost(ServerLevel hostLevel, BlockPos hostPos, UUID roomId, UUID migrationToken) {
        ConstructionRoomData data = ConstructionRoomData.get(hostLevel.getServer());
        boolean restored = data.restoreHost(roomId, migrationToken, hostLevel, hostPos);
        if (restored) {
            data.get(roomId).ifPresent(record -> keepActive(hostLevel.getServer(), record));
        }
        return restored;
    }

    public static boolean isHostedBy(ServerLevel hostLevel, BlockPos hostPos, UUID roomId) {
        return ConstructionRoomData.get(hostLevel.getServer()).isHostedBy(roomId, hostLevel, hostPos);
    }

    /**
     * Nothing happens unless the data confirms this level and position host the room; otherwise
     * the record is removed, its tickets dropped, and its blocks and non-player entities cleared.
     */
    public static void destroyActiveRoom(ServerLevel hostLevel, BlockPos hostPos, UUID roomId) {
        ConstructionRoomData data = ConstructionRoomData.get(hostLevel.getServer());
        data.removeHosted(roomId, hostLevel, hostPos).ifPresent(record -> {
            releaseActiveTickets(hostLevel.getServer(), record);
            clearRoom(hostLevel.getServer(), record);
        });
    }

    /**
     * A packed room is removed only when the migration token matches; then it is torn down like an
     * active room.
     */
    public static void destroyPackedRoom(MinecraftServer server, UUID roomId, UUID migrationToken) {
        ConstructionRoomData data = ConstructionRoomData.get(server);
        data.removePacked(roomId, migrationToken).ifPresent(record -> {
            releaseActiveTickets(server, record);
            clearRoom(server, record);
        });
    }

    /**
     * getChunkAt loads the host chunk first, so an unloaded chunk does not make the block entity
     * check fail. A room counts as orphaned when its host level is missing, no construction block
     * entity stands at the host position, or that entity names another room id. After the record
     * loop, slots with no record are swept too.
     */
    public static void cleanupOrphanedRooms(MinecraftServer server) {
        ConstructionRoomData data = ConstructionRoomData.get(server);
        for (ConstructionRoomData.RoomRecord record : data.records()) {
            if (record.isPacked()) {
                continue;
            }
            ServerLevel hostLevel = server.getLevel(ResourceKey.create(Registries.DIMENSION, record.hostDimension()));
            if (hostLevel != null) {
                hostLevel.getChunkAt(record.hostPos());
            }
            boolean orphaned = hostLevel == null
                    || !(hostLevel.getBlockEntity(record.hostPos()) instanceof ConstructionBlockEntity host)
                    || !record.id().equals(host.getRoomId());
            if (orphaned) {
                data.remove(record.id());
                releaseActiveTickets(server, record);
                clearRoom(server, record);
                continue;
            }
            keepActive(server, record);
        }
        cleanupUntrackedRoomStructures(server, data);
    }

    /**
     * Walks every allocated slot index and clears any origin that has no record but still shows
     * room blocks, e.g. leftovers from a record removed without clearing its blocks.
     */
    private static void cleanupUntrackedRoomStructures(MinecraftServer server, ConstructionRoomData data) {
        ServerLevel level = server.getLevel(CONSTRUCTION_DIMENSION);
        if (level == null) {
            return;
        }
        Set<BlockPos> trackedOrigins = new HashSet<>();
        data.records().forEach(record -> trackedOrigins.add(record.origin()));
        for (int index = 0; index < data.allocatedRoomSlots(); index++) {
            BlockPos origin = ConstructionRoomData.originForIndex(index);
            if (!trackedOrigins.contains(origin) && hasRoomStructure(level, origin)) {
                clearRoomAt(level, origin);
            }
        }
    }

    /**
     * Checks the origin corner, the far corner and the exit console spot first, then the six
     * socket spots.
     */
    private static boolean hasRoomStructure(ServerLevel level, BlockPos origin) {
        if (level.getBlockState(origin).is(ModBlocks.CONSTRUCTION_SHELL.get())
                || level.getBlockState(origin.offset(OUTER_SIZE - 1, OUTER_SIZE - 1, OUTER_SIZE - 1)).is(ModBlocks.CONSTRUCTION_SHELL.get())
                || level.getBlockState(origin.offset(8, 2, 0)).is(ModBlocks.EXIT_CONSOLE.get())) {
            return true;
        }
        // Interface sockets sit in the middle of each shell face.
        for (Direction direction : Direction.values()) {
            BlockPos socket = switch (direction) {
                case DOWN -> origin.offset(8, 0, 8);
                case UP -> origin.offset(8, OUTER_SIZE - 1, 8);
                case NORTH -> origin.offset(8, 9, 0);
                case SOUTH -> origin.offset(8, 9, OUTER_SIZE - 1);
                case WEST -> origin.offset(0, 9, 8);
                case EAST -> origin.offset(OUTER_SIZE - 1, 9, 8);
            };
            if (level.getBlockState(socket).is(ModBlocks.CONSTRUCTION_INTERFACE.get())) {
                return true;
            }
        }
        return false;
    }

    /**
     * resetEmptyTime keeps each level's no-player timer at zero, so it does not pause ticking
     * while nobody is present; the final true argument makes the tickets force ticking as well as
     * loading.
     */
    private static void keepActive(MinecraftServer server, ConstructionRoomData.RoomRecord record) {
        ServerLevel hostLevel = server.getLevel(ResourceKey.create(Registries.DIMENSION, record.hostDimension()));
        ServerLevel roomLevel = server.getLevel(CONSTRUCTION_DIMENSION);
        if (hostLevel != null) {
            hostLevel.resetEmptyTime();
            hostLevel.getChunkSource().addRegionTicket(HOST_TICKET, new ChunkPos(record.hostPos()), HOST_TICKET_RADIUS, record.id(), true);
        }
        if (roomLevel != null) {
            roomLevel.resetEmptyTime();
            roomLevel.getChunkSource().addRegionTicket(ROOM_TICKET, new ChunkPos(record.origin()), ROOM_TICKET_RADIUS, record.id(), true);
        }
    }

    /**
     * Removal must pass the same type, centre chunk, radius, room id and flag used when adding, or
     * it matches no ticket.
     */
    private static void releaseActiveTickets(MinecraftServer server, ConstructionRoomData.RoomRecord record) {
        ServerLevel hostLevel = server.getLevel(ResourceKey.create(Registries.DIMENSION, record.hostDimension()));
        ServerLevel roomLevel = server.getLevel(CONSTRUCTION_DIMENSION);
        if (hostLevel != null) {
            hostLevel.getChunkSource().removeRegionTicket(HOST_TICKET, new ChunkPos(record.hostPos()), HOST_TICKET_RADIUS, record.id(), true);
        }
        if (roomLevel != null) {
            roomLevel.getChunkSource().removeRegionTicket(ROOM_TICKET, new ChunkPos(record.origin()), ROOM_TICKET_RADIUS, record.id(), true);
        }
    }

    /**
     * Returns null when the position is in no room or is not exactly one of that room's six
     * sockets.
     */
    public static Direction getPortDirection(ServerLevel level, BlockPos interiorPos) {
        ConstructionRoomData.RoomRecord record = ConstructionRoomData.get(level.getServer()).findInterior(interiorPos).orElse(null);
        if (record == null) {
            return null;
        }
        for (Direction direction : Direction.values()) {
            if (record.socketPosition(direction).equals(interiorPos)) {
                return direction;
            }
        }
        return null;
    }

    /**
     * Does nothing when the room dimension is not loaded.
     */
    public static void clearRoom(MinecraftServer server, ConstructionRoomData.RoomRecord record) {
        ServerLevel level = server.getLevel(CONSTRUCTION_DIMENSION);
        if (level == null) {
            return;
        }
        clearRoomAt(level, record.origin());
    }

    /**
     * Removes every block of the outer cube with isMoving false, then discards all non-players in
     * the same box; players are left where they stand.
     */
    private static void clearRoomAt(ServerLevel level, BlockPos origin) {
        for (int x = 0; x < OUTER_SIZE; x++) {
            for (int y = 0; y < OUTER_SIZE; y++) {
                for (int z = 0; z < OUTER_SIZE; z++) {
                    level.removeBlock(origin.offset(x, y, z), false);
                }
            }
        }
        AABB box = new AABB(origin.getX(), origin.getY(), origin.getZ(), origin.getX() + OUTER_SIZE, origin.getY() + OUTER_SIZE, origin.getZ() + OUTER_SIZE);
        level.getEntities((Entity) null, box, entity -> !(entity instanceof Player)).forEach(Entity::discard);
    }

    /**
     * The guard checks only the origin corner, so a room with that corner intact is never rebuilt.
     * The order matters: the shell is laid first, then the six interfaces (facing inward, opposite
     * their direction) and the exit console overwrite shell blocks at their spots.
     */
    private static void buildRoom(ServerLevel level, ConstructionRoomData.RoomRecord record) {
        BlockPos origin = record.origin();
        if (level.getBlockState(origin).is(ModBlocks.CONSTRUCTION_SHELL.get())) {
            return;
        }
        for (int x = 0; x < OUTER_SIZE; x++) {
            for (int y = 0; y < OUTER_SIZE; y++) {
                for (int z = 0; z < OUTER_SIZE; z++) {
                    // A block is shell when any coordinate is on the first or last layer, e.g. x =
                    // 0 or y = OUTER_SIZE - 1; the interior is left as it was.
                    boolean shell = x == 0 || x == OUTER_SIZE - 1 || y == 0 || y == OUTER_SIZE - 1 || z == 0 || z == OUTER_SIZE - 1;
                    if (shell) {
                        level.setBlock(origin.offset(x, y, z), ModBlocks.CONSTRUCTION_SHELL.get().defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
        }
        for (Direction direction : Direction.values()) {
            BlockPos socket = record.socketPosition(direction);
            level.setBlock(socket, ModBlocks.CONSTRUCTION_INTERFACE.get().defaultBlockState()
                    .setValue(ConstructionInterfaceBlock.FACING, direction.getOpposite()), Block.UPDATE_ALL);
        }
        level.setBlock(origin.offset(8, 2, 0), ModBlocks.EXIT_CONSOLE.get().defaultBlockState(), Block.UPDATE_ALL);
    }
}
