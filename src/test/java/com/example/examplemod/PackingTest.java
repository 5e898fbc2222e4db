/*
 * Exercises taking a construction block out of the world, either by dismantling an empty room or
 * by packing the room into an item that carries it elsewhere. Each test builds a fresh Host,
 * enters and leaves a room through enterAndLeave, then sneak-uses the host block with an empty
 * hand or the wrench. The result is read back from the overworld, the room level and
 * ConstructionRoomManager's records. A static event listener, switched by grantExtraLife, lets the
 * last test decide whether an expiring packed item survives.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.blockentity.ConstructionBlockEntity;
import com.example.examplemod.construction.ConstructionPortMode;
import com.example.examplemod.construction.ConstructionRoomManager;
import com.example.examplemod.registry.ModBlocks;
import com.example.examplemod.registry.ModItems;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.item.ItemExpireEvent;
import org.junit.jupiter.api.Test;

class PackingTest {
    private static final BlockPos HOST = new BlockPos(0, 64, 0);
    private static final BlockPos INSIDE = new BlockPos(4, 65, 4);
    private static final BlockPos CONSOLE = new BlockPos(8, 66, 0);
    /**
     * Read by the listener registered in the static block. The listener outlives each test, so the
     * test that sets this flag must clear it again before asserting.
     */
    private static boolean grantExtraLife;

    static {
        // Registered once when the class loads. While the flag is set, it adds 100 ticks of life
        // to an expiring item, which keeps the item entity and its room alive.
        NeoForge.EVENT_BUS.addListener(ItemExpireEvent.class, event -> {
            if (grantExtraLife) {
                event.addExtraLife(100);
            }
        });
    }

    /**
     * Places a host block, uses its top face to enter the room, then clicks the console to return.
     * The console is taken at the room origin's x plus 8, with fixed y 66 and z 0. For the first
     * slot, origin (0, 64, 0), that is CONSOLE at (8, 66, 0); the fixed y and z assume the origin
     * sits at y 64, z 0.
     */
    private static ConstructionBlockEntity enterAndLeave(Host host, ServerPlayer player, BlockPos pos) {
        ConstructionBlockEntity blockEntity = host.place(player, pos);
        Host.use(player, pos, Direction.UP);
        Host.use(player, new BlockPos(ConstructionRoomManager.get(host.server, blockEntity.getRoomId()).orElseThrow().origin().getX() + 8, 66, 0), Direction.SOUTH);
        return blockEntity;
    }

    /**
     * Shift is held only for this one use and released afterwards, so later plain uses still enter
     * rooms instead of dismantling or packing.
     */
    private static void sneakUse(ServerPlayer player, ItemStack held, BlockPos pos) {
        Host.hold(player, held);
        player.setShiftKeyDown(true);
        Host.use(player, pos, Direction.UP);
        player.setShiftKeyDown(false);
    }

    /**
     * Returns the first construction block stack in the main inventory, or EMPTY when the player
     * carries none.
     */
    private static ItemStack carried(ServerPlayer player) {
        return player.getInventory().items.stream().filter(stack -> stack.is(ModItems.CONSTRUCTION_BLOCK.get())).findFirst().orElse(ItemStack.EMPTY);
    }

    @Test
    void dismantlingAnEmptyRoomDropsAPlainBlockAndFreesItsSlot() {
        Host host = new Host();
        ServerPlayer player = host.join(0.5, 64, 3.5);
        UUID roomId = enterAndLeave(host, player, HOST).getRoomId();
        // An empty hand dismantles rather than packs; the room holds nothing, so the host block
        // must vanish.
        sneakUse(player, ItemStack.EMPTY, HOST);
        assertTrue(host.overworld.getBlockState(HOST).isAir());
        // The box covers exactly the one-block cell the host stood in, so only drops from the
        // dismantled block are counted.
        List<ItemEntity> drops = host.overworld.getEntitiesOfClass(ItemEntity.class, new net.minecraft.world.phys.AABB(0, 64, 0, 1, 65, 1));
        assertEquals(1, drops.size());
        assertTrue(drops.getFirst().getItem().is(ModItems.CONSTRUCTION_BLOCK.get()));
        // No BLOCK_ENTITY_DATA means the drop is a plain block with no room bound to it.
        assertNull(drops.getFirst().getItem().get(DataComponents.BLOCK_ENTITY_DATA));
        assertTrue(ConstructionRoomManager.get(host.server, roomId).isEmpty());
        assertTrue(host.room.getBlockState(CONSOLE).isAir());
        // The next host is placed elsewhere, yet its room reuses origin (0, 64, 0), the slot the
        // dismantled room freed; that origin has the same coordinates as HOST.
        ConstructionBlockEntity next = enterAndLeave(host, player, new BlockPos(5, 64, 0));
        assertEquals(HOST, ConstructionRoomManager.get(host.server, next.getRoomId()).orElseThrow().origin());
    }

    @Test
    void aRoomWithABlockAnItemOrAPlayerInsideStaysAndItsStructureNeverBreaks() {
        Host host = new Host();
        ServerPlayer player = host.join(0.5, 64, 3.5);
        enterAndLeave(host, player, HOST);
        // Stone inside counts as content, so the sneak-use below must refuse to dismantle.
        host.room.setBlock(INSIDE, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        sneakUse(player, ItemStack.EMPTY, HOST);
        assertFalse(player.gameMode.destroyBlock(HOST), "breaking by hand follows the same rule");
        host.room.removeBlock(INSIDE, false);
        ItemEntity item = new ItemEntity(host.room, 5.5, 66, 5.5, new ItemStack(Items.DIAMOND));
        host.room.addFreshEntity(item);
        assertFalse(player.gameMode.destroyBlock(HOST));
        item.discard();
        ServerPlayer visitor = host.join(0.5, 64, 3.5);
        Host.use(visitor, HOST, Direction.UP);
        sneakUse(player, ItemStack.EMPTY, HOST);
        // Four refusals reach the player, two sneak-uses and two hand breaks, and each adds one
        // not_empty message.
        assertEquals(List.of("message.examplemod.construction.not_empty"), Host.messages(player).stream().distinct().toList());
        assertEquals(4, Host.messages(player).size());
        assertTrue(host.overworld.getBlockState(HOST).is(ModBlocks.CONSTRUCTION_BLOCK.get()));
        // A shell corner, a block on the z = 0 wall and the console: a player inside may break
        // none of them, even while the room is occupied.
        for (BlockPos structure : List.of(new BlockPos(0, 64, 0), new BlockPos(8, 73, 0), CONSOLE)) {
            assertFalse(visitor.gameMode.destroyBlock(structure));
            assertFalse(host.room.getBlockState(structure).isAir());
        }
        // The visitor leaves by the console, which empties the room so the host block may be
        // broken.
        Host.use(visitor, CONSOLE, Direction.SOUTH);
        assertTrue(player.gameMode.destroyBlock(HOST), "an empty room lets the host break");
        assertTrue(host.room.getBlockState(CONSOLE).isAir(), "and goes with it");
    }

    @Test
    void packingCarriesTheRoomToAnyPlaceOnce() {
        Host host = new Host();
        ServerPlayer player = host.join(0.5, 64, 3.5);
        ConstructionBlockEntity blockEntity = enterAndLeave(host, player, HOST);
        UUID roomId = blockEntity.getRoomId();
        host.room.setBlock(INSIDE, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        // An item input on the west face gives the block a buffer, whose contents must travel with
        // the packed item.
        Host.wrenchTo(player, blockEntity, Direction.WEST, ConstructionPortMode.ITEM_INPUT);
        host.overworld.getCapability(Capabilities.ItemHandler.BLOCK, HOST, Direction.WEST).insertItem(0, new ItemStack(Items.DIAMOND, 5), false);
        // Sneak-use with the wrench packs instead of dismantling, and packing succeeds even with
        // stone inside.
        sneakUse(player, new ItemStack(Host.WRENCH), HOST);
        assertTrue(host.overworld.getBlockState(HOST).isAir());
        ItemStack packed = carried(player);
        // The item's block entity data names the room under the RoomId key.
        assertEquals(roomId, packed.get(DataComponents.BLOCK_ENTITY_DATA).copyTag().getUUID("RoomId"));
        assertTrue(ConstructionRoomManager.get(host.server, roomId).orElseThrow().isPacked());
        // After 201 ticks the room's chunk tickets have lapsed and chunk 0, 0 is unloaded, yet the
        // stone is still there when read back, so the room's blocks are kept.
        host.tick(201);
        assertFalse(host.room.getChunkSource().hasChunk(0, 0), "a packed room's tickets are released");
        assertTrue(host.room.getBlockState(INSIDE).is(Blocks.STONE));

        // The copy is taken before placing, so that a second placement of the same packed data can
        // be tried afterwards.
        ItemStack copy = packed.copy();
        BlockPos moved = new BlockPos(100, 64, 100);
        Host.hold(player, packed);
        Host.use(player, moved, Direction.UP);
        // Placing the item at (100, 64, 100) rebinds the same room there, with the west port mode
        // and the five buffered diamonds restored.
        ConstructionBlockEntity rehomed = (ConstructionBlockEntity) host.overworld.getBlockEntity(moved);
        assertEquals(roomId, rehomed.getRoomId());
        assertEquals(ConstructionPortMode.ITEM_INPUT, rehomed.getPortMode(Direction.WEST));
        assertEquals(5, rehomed.getInternalItemHandler(Direction.WEST).getStackInSlot(0).getCount());
        assertTrue(ConstructionRoomManager.isHostedBy(host.overworld, moved, roomId));
        Host.use(player, moved, Direction.UP);
        // Entering from the new spot lands at origin plus (8.5, 1.1, 8.5), as for a freshly built
        // room.
        assertEquals(List.of(8.5, 65.1, 8.5), List.of(player.getX(), player.getY(), player.getZ()));
        Host.use(player, CONSOLE, Direction.SOUTH);

        // The room now belongs to the block at (100, 64, 100), so placing the stale copy is
        // refused: no block appears and the player gets migration_invalid.
        Host.hold(player, copy);
        Host.use(player, new BlockPos(200, 64, 200), Direction.UP);
        assertTrue(host.overworld.getBlockState(new BlockPos(200, 64, 200)).isAir());
        assertEquals("message.examplemod.construction.migration_invalid", Host.messages(player).getLast());
    }

    @Test
    void anOccupiedRoomIsNotPackedAndABlockWithoutARoomPacksItsPorts() {
        Host host = new Host();
        ServerPlayer player = host.join(0.5, 64, 3.5);
        enterAndLeave(host, player, HOST);
        ServerPlayer visitor = host.join(0.5, 64, 3.5);
        // A second player inside makes the room occupied, which blocks packing.
        Host.use(visitor, HOST, Direction.UP);
        sneakUse(player, new ItemStack(Host.WRENCH), HOST);
        assertEquals("message.examplemod.construction.occupied", Host.messages(player).getLast());
        assertTrue(host.overworld.getBlockState(HOST).is(ModBlocks.CONSTRUCTION_BLOCK.get()));

        // This block was never used, so it has no room, yet packing and placing it must keep its
        // port modes.
        ConstructionBlockEntity bare = host.place(player, new BlockPos(10, 64, 0));
        Host.wrenchTo(player, bare, Direction.EAST, ConstructionPortMode.FLUID_OUTPUT);
        sneakUse(player, new ItemStack(Host.WRENCH), bare.getBlockPos());
        Host.hold(player, carried(player));
        Host.use(player, new BlockPos(20, 64, 0), Direction.UP);
        ConstructionBlockEntity placed = (ConstructionBlockEntity) host.overworld.getBlockEntity(new BlockPos(20, 64, 0));
        assertEquals(ConstructionPortMode.FLUID_OUTPUT, placed.getPortMode(Direction.EAST));
        // A null room id on the placed block shows that packing created no room.
        assertNull(placed.getRoomId());
    }

    @Test
    void anExpiredPackedItemTakesItsRoomUnlessAListenerGaveItExtraLife() {
        Host host = new Host();
        ServerPlayer player = host.join(0.5, 64, 3.5);
        UUID roomId = enterAndLeave(host, player, HOST).getRoomId();
        sneakUse(player, new ItemStack(Host.WRENCH), HOST);
        // Dropping the packed item gives an ItemEntity whose expiry decides what happens to the
        // room.
        ItemEntity dropped = player.drop(carried(player), false);
        grantExtraLife = true;
        // A lifespan of age plus one makes the item expire on the next tick, which fires
        // ItemExpireEvent.
        dropped.lifespan = dropped.getAge() + 1;
        host.tick(1);
        // Cleared straight after the tick, so no later expiry gets the extra life.
        grantExtraLife = false;
        assertFalse(dropped.isRemoved());
        assertTrue(ConstructionRoomManager.get(host.server, roomId).isPresent());
        // The second expiry gets no extra life, so the item despawns and the room record and its
        // console go with it.
        dropped.lifespan = dropped.getAge() + 1;
        host.tick(1);
        assertTrue(dropped.isRemoved());
        assertTrue(ConstructionRoomManager.get(host.server, roomId).isEmpty());
        assertTrue(host.room.getBlockState(CONSOLE).isAir());
    }
}
