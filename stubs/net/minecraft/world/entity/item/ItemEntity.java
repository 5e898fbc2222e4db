// Stand-in for Minecraft 1.21.1's ItemEntity: a dropped stack that ages and, at its lifespan, posts NeoForge's expire event.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.item.ItemExpireEvent;

public class ItemEntity extends Entity {
    private final ItemStack item;
    private int age;
    public int lifespan = 6000;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(level);
        setPos(x, y, z);
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }

    public int getAge() {
        return age;
    }

    @Override
    public void tick() {
        // Only ages the item here; Minecraft's tick also applies gravity and motion and merges
        // nearby stacks.
        if (++age < lifespan || level().isClientSide) {
            return;
        }
        ItemExpireEvent event = NeoForge.EVENT_BUS.post(new ItemExpireEvent(this));
        if (event.getExtraLife() > 0) {
            lifespan += event.getExtraLife();
        } else {
            discard();
        }
    }
}
