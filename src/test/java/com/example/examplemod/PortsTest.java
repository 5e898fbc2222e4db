/*
 * Checks the ports on a construction block's faces. It covers the wrench cycling a face's mode,
 * and items, fluids, redstone and Create rotation crossing between the overworld host and the
 * matching socket inside the room. room() builds a Host, enters and leaves one room, and bundles
 * the player, the block entity and the room record, whose socketPosition gives each face's socket.
 * outside queries capabilities on the host face in the overworld; inside queries them on the
 * socket, from the side that faces into the room. emitter and machine build small redstone and
 * kinetic blocks with fixed outputs for the tests to react to.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.blockentity.ConstructionBlockEntity;
import com.example.examplemod.blockentity.ConstructionInterfaceBlockEntity;
import com.example.examplemod.construction.ConstructionPortMode;
import com.example.examplemod.construction.ConstructionRoomData;
import com.example.examplemod.construction.ConstructionRoomManager;
import com.simibubi.create.content.kinetics.KineticNetwork;
import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.Test;

class PortsTest {
    private static final BlockPos HOST = new BlockPos(0, 64, 0);

    /** A block that powers every neighbour at the given strength. */
    static Block emitter(int strength) {
        return new Block(BlockBehaviour.Properties.of()) {
            @Override
            protected boolean isSignalSource(BlockState state) {
                return true;
            }

            @Override
            protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
                return strength;
            }
        };
    }

    /** A kinetic block in a network of the test's choosing, turning at a set speed, with a set capacity and stress. */
    private static KineticBlockEntity machine(ServerLevel level, long network, float speed, float capacity, float stress) {
        // getGeneratedSpeed returns the speed only when capacity is positive, so a machine built
        // with zero capacity, like the interior consumer, turns and loads its network without
        // driving it. Speed and network id are set directly, which puts the machine in whatever
        // network the test names, e.g. 77 for the outside motor.
        KineticBlockEntity machine = new KineticBlockEntity(new BlockEntityType<>((pos, state) -> null, Set.of(), null), BlockPos.ZERO, null) {
            @Override
            public float getGeneratedSpeed() {
                return capacity > 0 ? speed : 0;
            }

            @Override
            public float calculateAddedStressCapacity() {
                return capacity;
            }

            @Override
            public float calculateStressApplied() {
                return stress;
            }
        };
        machine.setLevel(level);
        machine.setSpeed(speed);
        machine.setNetwork(network);
        return machine;
    }

    /**
     * Holds what a test needs about one built room; the record fixes the socket position for each
     * face.
     */
    private record Room(Host host, ServerPlayer player, ConstructionBlockEntity blockEntity, ConstructionRoomData.RoomRecord record) {
        ConstructionInterfaceBlockEntity socket(Direction direction) {
            // The cast relies on the socket position holding a ConstructionInterfaceBlockEntity.
            return (ConstructionInterfaceBlockEntity) host.room.getBlockEntity(record.socketPosition(direction));
        }

        <T> T outside(BlockCapability<T, Direction> capability, Direction side) {
            // side is the face of the host block queried from the overworld; a null side or a face
            // without a matching port gives null, as the item test checks.
            return host.overworld.getCapability(capability, HOST, side);
        }

        <T> T inside(BlockCapability<T, Direction> capability, Direction port) {
            // The socket is queried from port.getOpposite(), the side facing into the room, e.g.
            // the west socket from EAST; querying from the port's own direction gives null.
            return host.room.getCapability(capability, record.socketPosition(port), port.getOpposite());
        }
    }

    private static Room room() {
        Host host = new Host();
        ServerPlayer player = host.join(0.5, 64, 3.5);
        ConstructionBlockEntity blockEntity = host.place(player, HOST);
        Host.use(player, HOST, Direction.UP);
        Host.use(player, new BlockPos(8, 66, 0), Direction.SOUTH);
        // Messages from entering and leaving are dropped, so the tests can compare the player's
        // messages exactly.
        player.receivedMessages.clear();
        return new Room(host, player, blockEntity, ConstructionRoomManager.get(host.server, blockEntity.getRoomId()).orElseThrow());
    }

    @Test
    void theWrenchCyclesAFaceAndItsSocketThroughEveryModeAndBack() {
        Room room = room();
        Host.hold(room.player(), new ItemStack(Host.WRENCH));
        List<String> seen = new ArrayList<>();
        // One click per mode. Each click advances the south face and its socket together, so the
        // two modes are compared after every click.
        for (int click = 0; click < ConstructionPortMode.values().length; click++) {
            Host.use(room.player(), HOST, Direction.SOUTH);
            seen.add(room.blockEntity().getPortMode(Direction.SOUTH).translationKey());
            assertEquals(room.blockEntity().getPortMode(Direction.SOUTH), room.socket(Direction.SOUTH).getPortMode());
        }
        // The expected sequence is every mode after the first, in declaration order, followed by
        // the disabled key, because the last click wraps the cycle round. Each click also messages
        // its key.
        List<String> expected = new ArrayList<>(Arrays.stream(ConstructionPortMode.values()).skip(1).map(ConstructionPortMode::translationKey).toList());
        expected.add("port_mode.examplemod.disabled");
        assertEquals(expected, seen);
        assertEquals(expected, Host.messages(room.player()));
        // A face that was never clicked stays DISABLED.
        assertEquals(ConstructionPortMode.DISABLED, room.blockEntity().getPortMode(Direction.NORTH));
    }

    @Test
    void itemPortsMoveItemsOneWayThroughTheFacesBuffer() {
        Room room = room();
        Host.wrenchTo(room.player(), room.blockEntity(), Direction.WEST, ConstructionPortMode.ITEM_INPUT);
        Host.wrenchTo(room.player(), room.blockEntity(), Direction.EAST, ConstructionPortMode.ITEM_OUTPUT);
        IItemHandler input = room.outside(Capabilities.ItemHandler.BLOCK, Direction.WEST);
        // All 10 diamonds are accepted from outside, but an input port hands nothing back outside.
        assertTrue(input.insertItem(0, new ItemStack(Items.DIAMOND, 10), false).isEmpty());
        assertTrue(input.extractItem(0, 10, false).isEmpty(), "an input gives nothing outside");
        // From inside, the same buffer gives up all 10 diamonds, so both sides share one buffer.
        assertEquals(10, room.inside(Capabilities.ItemHandler.BLOCK, Direction.WEST).extractItem(0, 64, false).getCount());

        IItemHandler inner = room.inside(Capabilities.ItemHandler.BLOCK, Direction.EAST);
        // Two inserts of 3 stack in slot 0 to 6, all of which the outside face extracts; inserting
        // 5 into slot 1 from outside is returned whole.
        assertTrue(inner.insertItem(0, new ItemStack(Items.DIAMOND, 3), false).isEmpty());
        assertTrue(inner.insertItem(0, new ItemStack(Items.DIAMOND, 3), false).isEmpty());
        IItemHandler output = room.outside(Capabilities.ItemHandler.BLOCK, Direction.EAST);
        assertEquals(5, output.insertItem(1, new ItemStack(Items.DIAMOND, 5), false).getCount(), "an output accepts nothing outside");
        assertEquals(6, output.extractItem(0, 64, false).getCount());

        // No capability appears on a face without a port, on a null side, on the socket's outward
        // side, or for a kind of transfer the face's mode does not serve.
        assertNull(room.outside(Capabilities.ItemHandler.BLOCK, Direction.UP));
        assertNull(room.outside(Capabilities.ItemHandler.BLOCK, null));
        assertNull(room.host().room.getCapability(Capabilities.ItemHandler.BLOCK, room.record().socketPosition(Direction.WEST), Direction.WEST));
        assertNull(room.outside(Capabilities.FluidHandler.BLOCK, Direction.WEST));

        // Binding the host to an unknown room cuts the socket off, so the single diamond comes
        // back uninserted.
        room.blockEntity().setRoomId(UUID.randomUUID());
        assertEquals(1, room.inside(Capabilities.ItemHandler.BLOCK, Direction.EAST).insertItem(0, new ItemStack(Items.DIAMOND), false).getCount(),
                "a block bound to another room is not this room's host");
    }

    @Test
    void fluidPortsMoveAtMostOneBucketACallIntoASixteenBucketTank() {
        Room room = room();
        Host.wrenchTo(room.player(), room.blockEntity(), Direction.UP, ConstructionPortMode.FLUID_INPUT);
        IFluidHandler input = room.outside(Capabilities.FluidHandler.BLOCK, Direction.UP);
        int filled = 0;
        // Twenty calls of 5,000 would offer 100,000, but each call takes at most 1,000. The first
        // sixteen calls fill the 16,000 tank and the last four add nothing.
        for (int call = 0; call < 20; call++) {
            filled += input.fill(new FluidStack(Fluids.WATER, 5_000), FluidAction.EXECUTE);
        }
        assertEquals(16_000, filled);
        // An input port refuses to drain from outside.
        assertTrue(input.drain(1_000, FluidAction.EXECUTE).isEmpty());
        IFluidHandler inner = room.inside(Capabilities.FluidHandler.BLOCK, Direction.UP);
        // Inside, the tank only drains: fill returns 0, and each drain, by amount or by matching
        // stack, yields at most 1,000 even when 4,000 is asked; lava matches nothing.
        assertEquals(0, inner.fill(new FluidStack(Fluids.WATER, 1_000), FluidAction.EXECUTE));
        assertEquals(1_000, inner.drain(4_000, FluidAction.EXECUTE).getAmount());
        assertEquals(1_000, inner.drain(new FluidStack(Fluids.WATER, 4_000), FluidAction.EXECUTE).getAmount());
        assertTrue(inner.drain(new FluidStack(Fluids.LAVA, 1_000), FluidAction.EXECUTE).isEmpty());
        // 16,000 less the two 1,000 drains leaves 14,000.
        assertEquals(14_000, input.getFluidInTank(0).getAmount());

        // An output port is the mirror image: only the inside fills and only the outside drains,
        // each capped at 1,000 per call.
        Host.wrenchTo(room.player(), room.blockEntity(), Direction.DOWN, ConstructionPortMode.FLUID_OUTPUT);
        assertEquals(0, room.outside(Capabilities.FluidHandler.BLOCK, Direction.DOWN).fill(new FluidStack(Fluids.WATER, 1_000), FluidAction.EXECUTE));
        assertEquals(1_000, room.inside(Capabilities.FluidHandler.BLOCK, Direction.DOWN).fill(new FluidStack(Fluids.WATER, 3_000), FluidAction.EXECUTE));
        assertEquals(1_000, room.outside(Capabilities.FluidHandler.BLOCK, Direction.DOWN).drain(2_000, FluidAction.EXECUTE).getAmount());
    }

    @Test
    void redstoneCrossesTheWallInTheDirectionOfThePort() {
        Room room = room();
        Host.wrenchTo(room.player(), room.blockEntity(), Direction.NORTH, ConstructionPortMode.REDSTONE_INPUT);
        Host.wrenchTo(room.player(), room.blockEntity(), Direction.EAST, ConstructionPortMode.REDSTONE_OUTPUT);
        // A strength-9 emitter beside the north face feeds the redstone input, and a strength-4
        // emitter west of the east socket feeds the output from inside.
        room.host().overworld.setBlock(HOST.relative(Direction.NORTH), emitter(9).defaultBlockState(), Block.UPDATE_ALL);
        BlockPos eastSocket = room.record().socketPosition(Direction.EAST);
        room.host().room.setBlock(eastSocket.relative(Direction.WEST), emitter(4).defaultBlockState(), Block.UPDATE_ALL);
        // One tick lets both signals cross the wall.
        room.host().tick(1);
        BlockPos northSocket = room.record().socketPosition(Direction.NORTH);
        assertTrue(room.host().room.getBlockState(northSocket).isSignalSource());
        assertEquals(9, room.host().room.getSignal(northSocket, Direction.NORTH), "the socket powers the interior");
        assertEquals(0, room.host().room.getSignal(northSocket, Direction.SOUTH), "but not the outside of the wall");
        assertEquals(4, room.host().overworld.getSignal(HOST, Direction.WEST), "the host powers its east neighbour");
        assertEquals(0, room.host().overworld.getSignal(HOST, Direction.SOUTH), "the input face gives nothing back");

        // Removing the north emitter and ticking again drops the input socket to 0, so the signal
        // is not held.
        room.host().overworld.removeBlock(HOST.relative(Direction.NORTH), false);
        room.host().tick(1);
        assertEquals(0, room.host().room.getSignal(northSocket, Direction.NORTH));
    }

    @Test
    void rotationCrossesTheWallAndStressComesBack() {
        Room room = room();
        // Kinetic input on the west face: the outside network drives the west socket, and stress
        // applied inside is counted back outside.
        Host.wrenchTo(room.player(), room.blockEntity(), Direction.WEST, ConstructionPortMode.KINETIC_INPUT);
        // A motor outside drives the host, as a shaft would hand its network on.
        KineticBlockEntity motor = machine(room.host().overworld, 77L, 32F, 16F, 0F);
        // Setting the host's speed and network id directly puts it in network 77 with the motor.
        room.blockEntity().setSpeed(32F);
        room.blockEntity().setNetwork(77L);
        // The ticks give the speed time to reach the socket before it is read.
        room.host().tick(2);
        ConstructionInterfaceBlockEntity input = room.socket(Direction.WEST);
        assertEquals(32F, input.getGeneratedSpeed());
        // Capacity counts units times speed, so the motor's 16 at speed 32 gives 512 on the
        // socket's interior network.
        assertEquals(16F * 32F, input.getOrCreateNetwork().calculateCapacity());
        // The socket's block must have a shaft on its east side, the side facing into the room.
        assertTrue(room.host().room.getBlockState(input.getBlockPos()).getBlock() instanceof IRotate rotate
                && rotate.hasShaftTowards(room.host().room, input.getBlockPos(), room.host().room.getBlockState(input.getBlockPos()), Direction.EAST));
        // A consumer with stress 6 and no capacity joins the socket's interior network. After two
        // more ticks the outside network carries 6 × 32 = 192 stress.
        machine(room.host().room, input.network, 32F, 0F, 6F);
        room.host().tick(2);
        KineticNetwork outside = motor.getOrCreateNetwork();
        assertEquals(6F * 32F, outside.calculateStress(), 1.0e-3F);

        // An interior network driven through an output socket makes the host a source on that face.
        Room second = room();
        // Nothing sits outside the east face, so no external kinetic connection is reported there.
        Host.wrenchTo(second.player(), second.blockEntity(), Direction.EAST, ConstructionPortMode.KINETIC_OUTPUT);
        assertFalse(second.blockEntity().hasExternalKineticConnection(Direction.EAST));
        ConstructionInterfaceBlockEntity output = second.socket(Direction.EAST);
        // A generator inside, with capacity 10 at speed 24, shares network 88 with the east
        // socket.
        machine(second.host().room, 88L, 24F, 10F, 0F);
        output.setSpeed(24F);
        output.setNetwork(88L);
        second.host().tick(2);
        // The host then generates 24, and its network holds 10 × 24 = 240 capacity, with a shaft
        // on the east face.
        assertEquals(24F, second.blockEntity().getGeneratedSpeed());
        assertEquals(10F * 24F, second.blockEntity().getOrCreateNetwork().calculateCapacity(), 1.0e-3F);
        assertTrue(second.host().overworld.getBlockState(HOST).getBlock() instanceof IRotate rotate
                && rotate.hasShaftTowards(second.host().overworld, HOST, second.host().overworld.getBlockState(HOST), Direction.EAST));
        // Only the output face connects; the untouched west face reports no connection.
        assertFalse(second.blockEntity().hasExternalKineticConnection(Direction.WEST));
    }

    @Test
    void badStressFiguresAndStillShaftsExportNothing() {
        Room room = room();
        ConstructionInterfaceBlockEntity socket = room.socket(Direction.WEST);
        Host.wrenchTo(room.player(), room.blockEntity(), Direction.WEST, ConstructionPortMode.KINETIC_OUTPUT);
        // Speed 8 on network 99 makes the socket a turning kinetic output, so the stress it
        // bridges into its network can be read.
        socket.setSpeed(8F);
        socket.setNetwork(99L);
        // A NaN, a negative and an infinite bridged stress must each leave the network's stress at
        // 0.
        for (float bad : new float[] {Float.NaN, -5F, Float.POSITIVE_INFINITY}) {
            socket.setBridgedStress(bad);
            assertEquals(0F, socket.getOrCreateNetwork().calculateStress(), bad + " reached the network");
        }
        // At speed 0 the socket exports no capacity.
        socket.setSpeed(0F);
        assertEquals(0F, socket.getExportedCapacity());
        // The host block has not joined a network here, so its exported stress is 0.
        assertEquals(0F, room.blockEntity().getExportedStress(), "a host with no network exports nothing");
    }
}
