// Stand-in for Minecraft 1.21.1's Player: hands, inventory, and the messages the player was shown (kept in receivedMessages).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    public final List<Component> receivedMessages = new ArrayList<>();
    private final Inventory inventory = new Inventory();
    private ItemStack offhand = ItemStack.EMPTY;

    protected Player(Level level) {
        super(level);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getMainHandItem() {
        return inventory.getSelected();
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : offhand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.items.set(inventory.selected, stack);
        } else {
            offhand = stack;
        }
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        receivedMessages.add(message);
    }

    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        // Spawns the entity at the player's position with no throw motion, pickup delay or
        // empty-stack check, unlike Minecraft's drop.
        ItemEntity entity = new ItemEntity(level(), getX(), getY(), getZ(), stack);
        level().addFreshEntity(entity);
        return entity;
    }
}
