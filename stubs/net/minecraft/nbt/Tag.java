// Stand-in for Minecraft 1.21.1's Tag: the NBT value types; the stand-in stores tags as serializable Java objects.
package net.minecraft.nbt;

import java.io.Serializable;

public interface Tag extends Serializable {
    int TAG_COMPOUND = 10;

    Tag copy();
}
