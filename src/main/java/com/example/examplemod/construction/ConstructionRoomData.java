/*
 * Keeps a persisted, server-wide table of construction rooms. Each record links a host block
 * position and dimension to an 18-block box on a grid of 32-block slots, and may carry a migration
 * token. A slot index comes from a sorted free set first and otherwise from a growing counter, and
 * it is returned to the free set when its room is removed. On load the free set is rebuilt from
 * the saved counter and the saved room origins. Moving a room takes two steps: beginMigration
 * marks the record packed with a fresh token, and claim or restoreHost with that token binds a
 * host and clears the token again.
 */
package com.example.examplemod.construction;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class ConstructionRoomData extends SavedData
{
    /**
     * Key of this data in the overworld's data storage; under a different name computeIfAbsent
     * would find nothing and start with an empty table.
     */
    private static final String DATA_NAME =
        "examplemod_construction_rooms";

    /**
     * Records are immutable, so every state change replaces the map entry with a new record.
     */
    private final Map<UUID, RoomRecord> rooms = new HashMap<>();
    /**
     * Indices below nextRoomIndex that no room uses; being a TreeSet, pollFirst always hands back
     * the lowest one.
     */
    private final TreeSet<Integer> freeRoomIndices = new TreeSet<>();
    /**
     * One past the highest slot index ever handed out; it never decreases, even when rooms are
     * removed.
     */
    private int nextRoomIndex;

    /**
     * Always stored in the overworld's data storage whatever the host dimension, so all dimensions
     * share one table; the factory creates an empty instance when nothing is saved and calls load
     * otherwise.
     */
    public static ConstructionRoomData get(final MinecraftServer server)
    {
        return server.overworld().getDataStorage().computeIfAbsent(
            new Factory<>(
                ConstructionRoomData::new,
                ConstructionRoomData::load
            ),
            DATA_NAME
        );
    }

    private static ConstructionRoomData load(
        final CompoundTag tag,
        final HolderLookup.Provider registries
    )
    {
        final var data = new ConstructionRoomData();
        // A missing key reads as 0, so an empty tag starts allocating at slot 0.
        data.nextRoomIndex = tag.getInt(
            "NextRoomIndex"
        );
        final ListTag roomTags = tag.getList(
            "Rooms",
            Tag.TAG_COMPOUND
        );
        for(int index = 0;index < roomTags.size();index++)
        {
            final var record = RoomRecord.fromTag(
                roomTags.getCompound(
                    index
                )
            );
            data.rooms.put(
                record.id(),
                record
            );
        }
        // Free indices are not saved but derived here; for example, NextRoomIndex 3 with rooms in
        // slots 0 and 2 leaves {1} free.
        final var usedIndices = new HashSet<Integer>();
        data.rooms.values().forEach(
            loaded -> usedIndices.add(
                roomIndex(
                    loaded.origin()
                )
            )
        );
        // Indices at or above nextRoomIndex are never added, since create takes those from the
        // counter.
        for(int index = 0;index < data.nextRoomIndex;index++)
        {
            if(!usedIndices.contains(
                index
            ))
            {
                data.freeRoomIndices.add(
                    index
                );
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(
        final CompoundTag tag,
        final HolderLookup.Provider registries
    )
    {
        // Only the counter and the records are written; freeRoomIndices is rebuilt by load.
        tag.putInt(
            "NextRoomIndex",
            nextRoomIndex
        );
        final ListTag roomTags = new ListTag();
        rooms.values().forEach(
            record -> roomTags.add(
                record.toTag()
            )
        );
        tag.put(
            "Rooms",
            roomTags
        );
        return tag;
    }

    public RoomRecord create(
        final ServerLevel hostLevel,
        final BlockPos hostPos
    )
    {
        // Reuses the lowest freed slot before growing the counter: with free {1, 4}, the room gets
        // slot 1 and the counter is unchanged.
        final int index = freeRoomIndices.isEmpty()
            ? nextRoomIndex++
            : freeRoomIndices.pollFirst();
        // A new room starts unpacked with a null token, and keeps an immutable copy of the host
        // position so that a mutable position passed in cannot change it later.
        final var record = new RoomRecord(
            UUID.randomUUID(),
            hostLevel.dimension().location(),
            hostPos.immutable(),
            originForIndex(
                index
            ),
            null
        );
        rooms.put(
            record.id(),
            record
        );
        setDirty();
        return record;
    }

    public Optional<RoomRecord> get(final UUID id)
    {
        return Optional.ofNullable(
            rooms.get(
                id
            )
        );
    }

    /**
     * Scans all rooms linearly; with origins from originForIndex, the 18-block boxes sit 32 blocks
     * apart and never overlap, so at most one record matches.
     */
    public Optional<RoomRecord> findInterior(final BlockPos position)
    {
        return rooms.values().stream().filter(
            record -> record.contains(
                position
            )
        ).findFirst();
    }

    /**
     * Returns an unmodifiable snapshot; later changes to the table do not show in it.
     */
    public List<RoomRecord> records()
    {
        return List.copyOf(
            rooms.values()
        );
    }

    /**
     * Counts every slot ever handed out, freed ones included, not the number of live rooms.
     */
    public int allocatedRoomSlots()
    {
        return nextRoomIndex;
    }

    // Rooms sit on a grid of 32-block slots, 512 slots per row along X.
    public static BlockPos originForIndex(final int index)
    {
        // Example: index 513 gives x = (513 mod 512) * 32 = 32 and z = (513 div 512) * 32 = 32, so
        // the origin is (32, 64, 32); all rooms share y 64.
        final int columns = 512;
        final int x = Math.floorMod(
            index,
            columns
        ) * 32;
        final int z = Math.floorDiv(
            index,
            columns
        ) * 32;
        return new BlockPos(
            x,
            64,
            z
        );
    }

    /**
     * Unknown ids are ignored and do not mark the data dirty; a removed room's slot goes back to
     * the free set for the next create.
     */
    public void remove(final UUID id)
    {
        final var removed = rooms.remove(
            id
        );
        if(removed != null)
        {
            freeRoomIndices.add(
                roomIndex(
                    removed.origin()
                )
            );
            setDirty();
        }
    }

    /**
     * Succeeds only when the room is unpacked and hosted at exactly this level and position, so a
     * second call returns empty. The returned token is the only key that can later claim or remove
     * the packed room.
     */
    public Optional<UUID> beginMigration(
        final UUID id,
        final ServerLevel hostLevel,
        final BlockPos hostPos
    )
    {
        final var record = rooms.get(
            id
        );
        if(record == null || record.isPacked() || !record.isHostedBy(
            hostLevel, hostPos
        ))
        {
            return Optional.empty();
        }

        final UUID token = UUID.randomUUID();
        rooms.put(
            id,
            record.withMigrationToken(
                token
            )
        );
        setDirty();
        return Optional.of(
            token
        );
    }

    /**
     * Checks the token without changing anything; an unpacked room has a null token and so never
     * matches.
     */
    public boolean canClaim(
        final UUID id,
        final UUID token
    )
    {
        final var record = rooms.get(
            id
        );
        return record != null && token.equals(
            record.migrationToken()
        );
    }

    /**
     * Any matching token succeeds, whichever level or position claims it. Because withHost clears
     * the token, it works once: after beginMigration returns T, claim(id, T, ...) returns true and
     * a second claim with T returns false.
     */
    public boolean claim(
        final UUID id,
        final UUID token,
        final ServerLevel newHostLevel,
        final BlockPos newHostPos
    )
    {
        final var record = rooms.get(
            id
        );
        if(record == null || !token.equals(
            record.migrationToken()
        ))
        {
            return false;
        }

        rooms.put(
            id,
            record.withHost(
                newHostLevel,
                newHostPos
            )
        );
        setDirty();
        return true;
    }

    /**
     * Delegates to claim, so it needs the current migration token and clears it the same way.
     */
    public boolean restoreHost(
        final UUID id,
        final UUID token,
        final ServerLevel hostLevel,
        final BlockPos hostPos
    )
    {
        return claim(
            id,
            token,
            hostLevel,
            hostPos
        );
    }

    /**
     * Returns false for packed rooms even when the stored host matches, since a packed room has no
     * active host.
     */
    public boolean isHostedBy(
        final UUID id,
        final ServerLevel hostLevel,
        final BlockPos hostPos
    )
    {
        final var record = rooms.get(
            id
        );
        return record != null && !record.isPacked() && record.isHostedBy(
            hostLevel, hostPos
        );
    }

    /**
     * Uses the same host check as beginMigration; on success the room is removed, its slot is
     * freed and the record as it was is returned.
     */
    public Optional<RoomRecord> removeHosted(
        final UUID id,
        final ServerLevel hostLevel,
        final BlockPos hostPos
    )
    {
        final var record = rooms.get(
            id
        );
        if(record == null || record.isPacked() || !record.isHostedBy(
            hostLevel, hostPos
        ))
        {
            return Optional.empty();
        }

        remove(
            id
        );
        return Optional.of(
            record
        );
    }

    /**
     * Requires the migration token, so only a packed room can be removed this way; the record is
     * still returned after its slot is freed.
     */
    public Optional<RoomRecord> removePacked(
        final UUID id,
        final UUID token
    )
    {
        final var record = rooms.get(
            id
        );
        if(record == null || !token.equals(
            record.migrationToken()
        ))
        {
            return Optional.empty();
        }

        remove(
            id
        );
        return Optional.of(
            record
        );
    }

    /**
     * Inverse of originForIndex: origin (32, 64, 32) gives 1 * 512 + 1 = 513, and y is ignored.
     */
    private static int roomIndex(final BlockPos origin)
    {
        return Math.floorDiv(
            origin.getZ(),
            32
        ) * 512 + Math.floorDiv(
            origin.getX(),
            32
        );
    }

    /**
     * Immutable room entry: hostDimension and hostPos name the block that owns the room, origin is
     * the minimum corner of its box, and a non-null migrationToken means the room is packed.
     */
    public record RoomRecord(
        UUID id,
        ResourceLocation hostDimension,
        BlockPos hostPos,
        BlockPos origin,
        @Nullable UUID migrationToken
    )
    {
        /**
         * Edge length of the room box, spanning offsets 0 to 17 on each axis; it leaves a 14-block
         * gap to the next 32-block slot.
         */
        static final int OUTER_SIZE = 18;

        public boolean contains(final BlockPos position)
        {
            // The box is half-open on each axis: with origin x 32 it covers x 32 through 49.
            return position.getX() >= origin.getX() && position.getX() < origin.getX() + OUTER_SIZE && position
            .getY() >= origin.getY() && position.getY() < origin.getY() + OUTER_SIZE && position.getZ() >= origin
            .getZ() && position.getZ() < origin.getZ() + OUTER_SIZE;
        }

        /**
         * Picks a block near the middle of each face, on that face's own layer: offset 0 for low
         * faces, OUTER_SIZE - 1 = 17 for high faces, and 8 or 9 on the other axes. For example,
         * origin (32, 64, 32) with EAST gives (49, 73, 40).
         */
        public BlockPos socketPosition(final Direction direction)
        {
            return switch(direction)
            {
                case DOWN -> origin.offset(
                    8,
                    0,
                    8
                );
                case UP -> origin.offset(
                    8,
                    OUTER_SIZE - 1,
                    8
                );
                case NORTH -> origin.offset(
                    8,
                    9,
                    0
                );
                case SOUTH -> origin.offset(
                    8,
                    9,
                    OUTER_SIZE - 1
                );
                case WEST -> origin.offset(
                    0,
                    9,
                    8
                );
                case EAST -> origin.offset(
                    OUTER_SIZE - 1,
                    9,
                    8
                );
            };
        }

        public boolean isPacked()
        {
            return migrationToken != null;
        }

        public boolean isHostedBy(
            final ServerLevel level,
            final BlockPos position
        )
        {
            // A packed record is never hosted, whatever its stored host fields say.
            return !isPacked() && hostDimension.equals(
                level.dimension().location()
            ) && hostPos.equals(
                position
            );
        }

        /**
         * Keeps the old host fields and changes only the token, which is what marks the record
         * packed.
         */
        RoomRecord withMigrationToken(final UUID token)
        {
            return new RoomRecord(
                id,
                hostDimension,
                hostPos,
                origin,
                token
            );
        }

        /**
         * Clears the token, so the returned record is unpacked and bound to the new host.
         */
        RoomRecord withHost(
            final ServerLevel level,
            final BlockPos position
        )
        {
            return new RoomRecord(
                id,
                level.dimension().location(),
                position.immutable(),
                origin,
                null
            );
        }

        CompoundTag toTag()
        {
            final var tag = new CompoundTag();
            tag.putUUID(
                "Id",
                id
            );
            tag.putString(
                "HostDimension",
                hostDimension.toString()
            );
            tag.putInt(
                "HostX",
                hostPos.getX()
            );
            tag.putInt(
                "HostY",
                hostPos.getY()
            );
            tag.putInt(
                "HostZ",
                hostPos.getZ()
            );
            tag.putInt(
                "OriginX",
                origin.getX()
            );
            tag.putInt(
                "OriginY",
                origin.getY()
            );
            tag.putInt(
                "OriginZ",
                origin.getZ()
            );
            // The key is written only when the room is packed; fromTag uses its absence to restore
            // a null token.
            if(migrationToken != null)
            {
                tag.putUUID(
                    "MigrationToken",
                    migrationToken
                );
            }
            return tag;
        }

        /**
         * Reads the same keys that toTag writes; any coordinate missing from the tag reads as 0.
         */
        static RoomRecord fromTag(final CompoundTag tag)
        {
            return new RoomRecord(
                tag.getUUID(
                    "Id"
                ),
                ResourceLocation.parse(
                    tag.getString(
                        "HostDimension"
                    )
                ),
                new BlockPos(
                    tag.getInt(
                        "HostX"
                    ),
                    tag.getInt(
                        "HostY"
                    ),
                    tag.getInt(
                        "HostZ"
                    )
                ),
                new BlockPos(
                    tag.getInt(
                        "OriginX"
                    ),
                    tag.getInt(
                        "OriginY"
                    ),
                    tag.getInt(
                        "OriginZ"
                    )
                ),
                tag.hasUUID(
                    "MigrationToken"
                )
                    ? tag.getUUID(
                    "MigrationToken"
                )
                    : null
            );
        }
    }
}
