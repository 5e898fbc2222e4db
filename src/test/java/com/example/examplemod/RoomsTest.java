/*
 * Covers a room's life: building it and entering through the host block, and leaving by the
 * console or by logging out. It also covers keeping the room's chunks loaded, clearing orphaned
 * rooms and stray structures, running without the room dimension, and saving and reloading both
 * the room registry and a host block entity. Each test acts through a fresh Host with an overworld
 * and a room level, then reads positions, block states and ConstructionRoomData records back.
 * anchorStands checks for the anchor, a FakePlayer in the overworld whose profile id is the room
 * id.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.block.ConstructionInterfaceBlock;
import com.example.examplemod.blockentity.ConstructionBlockEntity;
import com.example.examplemod.construction.ConstructionPortMode;
import com.example.examplemod.construction.ConstructionRoomData;
import com.example.examplemod.construction.ConstructionRoomManager;
import com.example.examplemod.registry.ModBlocks;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.minecraft.world.level.material.Fluids;
import org.junit.jupiter.api.Test;

class RoomsTest {
    private static final BlockPos HOST = new BlockPos(0, 64, 0);
    private static final BlockPos CONSOLE = new BlockPos(8, 66, 0);

    /**
     * The three coordinates are compared as exact doubles in one list, so a failure shows all of
     * them at once.
     */
    private static void assertAt(ServerPlayer player, ResourceKey<Level> dimension, double x, double y, double z) {
        assertEquals(dimension, player.level().dimension());
        assertEquals(List.of(x, y, z), List.of(player.getX(), player.getY(), player.getZ()));
    }

    /**
     * An anchor is recognised only as a FakePlayer whose profile id equals the room id.
     */
    private static boolean anchorStands(ServerLevel level, UUID roomId) {
        return level.entities().stream().anyMatch(entity -> entity instanceof FakePlayer anchor && anchor.getGameProfile().getId().equals(roomId));
    }

    @Test
    void usingTheBlockBuildsTheRoomAndTakesThePlayerInside() {
        Host host = new Host();
        ServerPlayer player = host.join(0.5, 64, 3.5);
        ConstructionBlockEntity blockEntity = host.place(player, HOST);
        Host.use(player, HOST, Direction.UP);
        // Arrival is origin plus (8.5, 1.1, 8.5); for the first slot that is (8.5, 65.1, 8.5).
        assertAt(player, ConstructionRoomManager.CONSTRUCTION_DIMENSION, 8.5, 65.1, 8.5);
        ConstructionRoomData.RoomRecord record = ConstructionRoomManager.get(host.server, blockEntity.getRoomId()).orElseThrow();
        assertEquals(new BlockPos(0, 64, 0), record.origin());
        // The shell spans (0, 64, 0) to (17, 81, 17), an 18-block cube with air inside.
        assertTrue(host.room.getBlockState(new BlockPos(0, 64, 0)).is(ModBlocks.CONSTRUCTION_SHELL.get()));
        assertTrue(host.room.getBlockState(new BlockPos(17, 81, 17)).is(ModBlocks.CONSTRUCTION_SHELL.get()));
        assertTrue(host.room.getBlockState(new BlockPos(8, 70, 8)).isAir());
        // Each socket faces the opposite of its port's direction, that is, into the room.
        for (Direction direction : Direction.values()) {
            assertEquals(direction.getOpposite(), host.room.getBlockState(record.socketPosition(direction)).getValue(ConstructionInterfaceBlock.FACING));
        }
        assertTrue(host.room.getBlockState(CONSOLE).is(ModBlocks.EXIT_CONSOLE.get()));
        // The anchor stands in the overworld, not in the room level.
        assertTrue(anchorStands(host.overworld, blockEntity.getRoomId()));

        // A second host gets the next slot; the first room keeps its contents on a second entry.
        host.room.setBlock(new BlockPos(4, 65, 4), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        // This player's room takes the next slot, 32 blocks along x, so arrival is at x 32 + 8.5 =
        // 40.5.
        ServerPlayer other = host.join(5.5, 64, 3.5);
        ConstructionBlockEntity second = host.place(other, new BlockPos(5, 64, 0));
        Host.use(other, second.getBlockPos(), Direction.UP);
        assertAt(other, ConstructionRoomManager.CONSTRUCTION_DIMENSION, 40.5, 65.1, 8.5);
        // Leaving and entering again must reach the same room, so the stone placed earlier is
        // still there.
        Host.use(player, CONSOLE, Direction.SOUTH);
        Host.use(player, HOST, Direction.UP);
        assertTrue(host.room.getBlockState(new BlockPos(4, 65, 4)).is(Blocks.STONE));
    }

    @Test
    void theConsoleAndLoggingOutLeaveTheRoomAndTheAnchorGoesWithTheLastPlayer() {
        Host host = new Host();
        ServerPlayer first = host.join(0.5, 64, 3.5);
        ServerPlayer second = host.join(0.5, 64, 3.5);
        ConstructionBlockEntity blockEntity = host.place(first, HOST);
        Host.use(first, HOST, Direction.UP);
        Host.use(second, HOST, Direction.UP);
        // The first player returns to (0.5, 65.1, 0.5), above the host block, while the second
        // stays inside and keeps the anchor.
        Host.use(first, CONSOLE, Direction.SOUTH);
        assertAt(first, Level.OVERWORLD, 0.5, 65.1, 0.5);
        assertTrue(anchorStands(host.overworld, blockEntity.getRoomId()), "one player is still inside");
        // Removing the second player from the player list moves them out to the same spot, and
        // with nobody left inside the anchor is gone.
        host.server.getPlayerList().remove(second);
        assertAt(second, Level.OVERWORLD, 0.5, 65.1, 0.5);
        assertFalse(anchorStands(host.overworld, blockEntity.getRoomId()));
    }

    @Test
    void roomsAreKeptAliveAndOrphansAndStrayStructuresAreCleared() {
        Host host = new Host();
        ServerPlayer player = host.join(0.5, 64, 3.5);
        ConstructionBlockEntity first = host.place(player, HOST);
        Host.use(player, HOST, Direction.UP);
        Host.use(player, CONSOLE, Direction.SOUTH);
        // 250 ticks exceed the 200-tick ticket lifetime, so chunk 0, 0 staying loaded in both
        // levels shows the tickets are renewed.
        host.tick(250);
        assertTrue(host.room.getChunkSource().hasChunk(0, 0), "the room ticket outlives its 200-tick lifetime");
        assertTrue(host.overworld.getChunkSource().hasChunk(0, 0));

        // The host no longer names its room: the next cleanup removes the record and clears the room.
        UUID orphan = first.getRoomId();
        first.setRoomId(UUID.randomUUID());
        // Ticking 200 gives the cleanup time to run before the checks.
        host.tick(200);
        assertTrue(ConstructionRoomManager.get(host.server, orphan).isEmpty());
        assertTrue(host.room.getBlockState(new BlockPos(0, 64, 0)).isAir());
        assertTrue(host.room.getBlockState(CONSOLE).isAir());

        // The freed slot is taken again first; a structure that no record names is cleared.
        ConstructionBlockEntity second = host.place(player, new BlockPos(5, 64, 0));
        Host.use(player, second.getBlockPos(), Direction.UP);
        // The second host, though placed elsewhere, gets the freed first slot at origin (0, 64,
        // 0).
        assertEquals(new BlockPos(0, 64, 0), ConstructionRoomManager.get(host.server, second.getRoomId()).orElseThrow().origin());
        // Dropping the record directly leaves a structure that no record names; the explicit
        // cleanup then clears its console and its floor at (8, 64, 8).
        ConstructionRoomData.get(host.server).remove(second.getRoomId());
        ConstructionRoomManager.cleanupOrphanedRooms(host.server);
        assertTrue(host.room.getBlockState(CONSOLE).isAir());
        assertTrue(host.room.getBlockState(new BlockPos(8, 64, 8)).isAir());
    }

    @Test
    void withoutTheRoomLevelTheBlockSaysSoAndAConsoleWithoutARoomLeadsToSpawn() {
        // getLevel returns null for the construction dimension, so the room level is absent for
        // this server.
        MinecraftServer noRooms = new MinecraftServer(Host.newDirectory()) {
            @Override
            public ServerLevel getLevel(ResourceKey<Level> dimension) {
                return dimension.equals(ConstructionRoomManager.CONSTRUCTION_DIMENSION) ? null : super.getLevel(dimension);
            }
        };
        Host host = new Host(noRooms, Host.newDirectory());
        ServerPlayer player = host.join(0.5, 64, 3.5);
        host.place(player, HOST);
        Host.use(player, HOST, Direction.UP);
        // The only message is dimension_unavailable, and the player stays at the join position.
        assertEquals(List.of("message.examplemod.construction.dimension_unavailable"), Host.messages(player));
        assertAt(player, Level.OVERWORLD, 0.5, 64, 3.5);

        Host withRooms = new Host();
        ServerPlayer lost = withRooms.join(0.5, 64, 3.5);
        // A console placed at (5000, 70, 5000) belongs to no room; using it still sends the player
        // to (0.5, 65.0, 0.5) in the overworld, with y 65.0 rather than the 65.1 used when leaving
        // a real room.
        BlockPos strayConsole = new BlockPos(5000, 70, 5000);
        withRooms.room.setBlock(strayConsole, ModBlocks.EXIT_CONSOLE.get().defaultBlockState(), Block.UPDATE_ALL);
        lost.teleportTo(withRooms.room, 5000.5, 70, 5001.5, 0, 0);
        Host.use(lost, strayConsole, Direction.SOUTH);
        assertAt(lost, Level.OVERWORLD, 0.5, 65.0, 0.5);
    }

    @Test
    void theRoomRegistryAndTheHostSurviveASaveAndLoad() {
        Host host = new Host();
        ServerPlayer player = host.join(0.5, 64, 3.5);
        ConstructionBlockEntity blockEntity = null;
        // Three hosts 4 blocks apart each build and leave a room; the consoles at index × 32 + 8
        // show that the slots sit at x 0, 32 and 64.
        for (int index = 0; index < 3; index++) {
            blockEntity = host.place(player, new BlockPos(index * 4, 64, 0));
            Host.use(player, blockEntity.getBlockPos(), Direction.UP);
            Host.use(player, new BlockPos(index * 32 + 8, 66, 0), Direction.SOUTH);
        }
        ConstructionRoomData data = ConstructionRoomData.get(host.server);
        // The middle record, origin x 32, is removed before saving, so the saved registry has a
        // gap.
        UUID middle = data.records().stream().filter(record -> record.origin().getX() == 32).findFirst().orElseThrow().id();
        data.remove(middle);
        host.server.saveAllChunks(false, true, false);

        // A new server over the same directory reads the saved data, and comparing the sorted
        // toString forms ignores record order.
        ConstructionRoomData loaded = ConstructionRoomData.get(new MinecraftServer(host.directory));
        assertEquals(data.records().stream().map(ConstructionRoomData.RoomRecord::toString).sorted().toList(),
                loaded.records().stream().map(ConstructionRoomData.RoomRecord::toString).sorted().toList());
        // create fills the gap first, giving origin (32, 64, 0) whatever host position is passed.
        assertEquals(new BlockPos(32, 64, 0), loaded.create(host.overworld, new BlockPos(9, 9, 9)).origin());

        // blockEntity is the last host, at (8, 64, 0). Three of its ports are set and fed, so the
        // save must carry modes, a redstone level, items and fluid.
        Host.wrenchTo(player, blockEntity, Direction.WEST, ConstructionPortMode.ITEM_INPUT);
        Host.wrenchTo(player, blockEntity, Direction.EAST, ConstructionPortMode.FLUID_INPUT);
        Host.wrenchTo(player, blockEntity, Direction.NORTH, ConstructionPortMode.REDSTONE_INPUT);
        host.overworld.setBlock(blockEntity.getBlockPos().relative(Direction.NORTH), PortsTest.emitter(7).defaultBlockState(), Block.UPDATE_ALL);
        // One tick lets the strength-7 signal reach the redstone input before saving.
        host.tick(1);
        host.overworld.getCapability(Capabilities.ItemHandler.BLOCK, blockEntity.getBlockPos(), Direction.WEST).insertItem(0, new ItemStack(Items.DIAMOND, 5), false);
        // 800 stays under the 1,000-per-call limit, so the tank holds exactly 800.
        host.overworld.getCapability(Capabilities.FluidHandler.BLOCK, blockEntity.getBlockPos(), Direction.EAST).fill(new FluidStack(Fluids.WATER, 800), IFluidHandler.FluidAction.EXECUTE);

        // Saving with full metadata and loading through loadStatic rebuilds a separate block
        // entity from the tag alone.
        ConstructionBlockEntity copy = (ConstructionBlockEntity) BlockEntity.loadStatic(blockEntity.getBlockPos(), blockEntity.getBlockState(),
                blockEntity.saveWithFullMetadata(host.overworld.registryAccess()), host.overworld.registryAccess());
        assertEquals(blockEntity.getRoomId(), copy.getRoomId());
        for (Direction direction : Direction.values()) {
            assertEquals(blockEntity.getPortMode(direction), copy.getPortMode(direction));
        }
        assertEquals(7, copy.getInternalRedstoneSignal(Direction.NORTH));
        assertEquals(5, copy.getInternalItemHandler(Direction.WEST).getStackInSlot(0).getCount());
        assertEquals(800, copy.getInternalFluidHandler(Direction.EAST).getFluidInTank(0).getAmount());
        // UP has no fluid port, so it has no internal fluid handler.
        assertNull(copy.getInternalFluidHandler(Direction.UP));
    }
}
