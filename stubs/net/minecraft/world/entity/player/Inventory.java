// Stand-in for Minecraft 1.21.1's Inventory: 36 slots, the first of them held in the main hand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    public int selected;

    public ItemStack getSelected() {
        return items.get(selected);
    }

    /**
     * Merges into matching stacks, then fills empty slots; the given stack shrinks by what fit.
     */
    public boolean add(ItemStack stack) {
        for (int slot = 0; slot < items.size() && !stack.isEmpty(); slot++) {
            ItemStack held = items.get(slot);
            if (held.isEmpty()) {
                // Puts the whole rest here, past 64 too; Minecraft caps slots and merges first.
                items.set(slot, stack.split(stack.getCount()));
            } else if (ItemStack.isSameItemSameComponents(held, stack)) {
                int moved = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
                held.grow(moved);
                stack.shrink(moved);
            }
        }
        return stack.isEmpty();
    }
}
