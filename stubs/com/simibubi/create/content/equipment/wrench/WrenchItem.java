// Stand-in for Create 6's WrenchItem: used on an IWrenchable block, it wrenches it, or sneak-wrenches it while sneaking.
package com.simibubi.create.content.equipment.wrench;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;

public class WrenchItem extends Item {
    public WrenchItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockState state = context.getLevel().getBlockState(context.getClickedPos());
        if (!(state.getBlock() instanceof IWrenchable wrenchable)) {
            return InteractionResult.PASS;
        }
        // A null player still wrenches here; Create needs a player allowed to build.
        return context.getPlayer() != null && context.getPlayer().isShiftKeyDown()
                ? wrenchable.onSneakWrenched(state, context)
                : wrenchable.onWrenched(state, context);
    }
}
