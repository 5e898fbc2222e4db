// Stand-in for Minecraft 1.21.1's EntityType: only named by the spawn placement event.
package net.minecraft.world.entity;

public class EntityType<T extends Entity> {
}
