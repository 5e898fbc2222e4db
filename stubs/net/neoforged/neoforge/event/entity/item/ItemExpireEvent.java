// Stand-in for NeoForge 21.1's ItemExpireEvent: listeners may add life to an expiring item entity.
package net.neoforged.neoforge.event.entity.item;

import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.bus.api.Event;

public class ItemExpireEvent extends Event {
    private final ItemEntity entity;
    private int extraLife;

    public ItemExpireEvent(ItemEntity entity) {
        this.entity = entity;
    }

    public ItemEntity getEntity() {
        return entity;
    }

    public int getExtraLife() {
        return extraLife;
    }

    public void addExtraLife(int extraLife) {
        this.extraLife += extraLife;
    }
}
