/*
 * Socket block whose FACING property points into the room and passes its host's port through to
 * the interior. The shaft and the rotation axis follow FACING, and the shaft exists only while the
 * block entity says kinetic is active. For redstone, it looks up the host and the port direction
 * through ConstructionRoomManager from its own position. It then emits the host's internal signal
 * for that port, only to the neighbour it faces and only on a ServerLevel.
 */
package com.example.examplemod.block;

import com.example.examplemod.blockentity.ConstructionBlockEntity;
import com.example.examplemod.blockentity.ConstructionInterfaceBlockEntity;
import com.example.examplemod.construction.ConstructionRoomManager;
import com.example.examplemod.registry.ModBlockEntities;
import com.simibubi.create.content.kinetics.base.KineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * A socket in the room's shell, facing the interior. It carries the host port of its face into the
 * room: rotation through a shaft on its facing side, and the host's redstone input as a signal.
 */
public final class ConstructionInterfaceBlock extends KineticBlock implements IBE<ConstructionInterfaceBlockEntity> {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public ConstructionInterfaceBlock(Properties properties) {
        super(properties);
        // NORTH is only the default; the placed state sets the real facing.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        // At most one face, the FACING one, can have a shaft. For example, FACING=UP allows a
        // shaft only on UP, and the axis is Y.
        return face == state.getValue(FACING)
                && world.getBlockEntity(pos) instanceof ConstructionInterfaceBlockEntity socket
                && socket.isKineticActive();
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        // EAST or WEST gives the X axis, NORTH or SOUTH gives Z, and UP or DOWN gives Y, so the
        // axis always matches the shaft face.
        return state.getValue(FACING).getAxis();
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return true;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // Only the interior block in front of the socket receives the signal.
        if (direction.getOpposite() != state.getValue(FACING) || !(level instanceof ServerLevel serverLevel)) {
            // Client levels and other block getters get 0 because both manager lookups need a
            // ServerLevel.
            return 0;
        }
        ConstructionBlockEntity host = ConstructionRoomManager.findHost(serverLevel, pos);
        Direction port = ConstructionRoomManager.getPortDirection(serverLevel, pos);
        // If either lookup fails, for example for a socket the manager does not know as part of a
        // room, the socket gives no signal.
        return host == null || port == null ? 0 : host.getInternalRedstoneSignal(port);
    }

    @Override
    public Class<ConstructionInterfaceBlockEntity> getBlockEntityClass() {
        return ConstructionInterfaceBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends ConstructionInterfaceBlockEntity> getBlockEntityType() {
        return ModBlockEntities.CONSTRUCTION_INTERFACE.get();
    }
}
