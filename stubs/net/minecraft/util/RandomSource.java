// Stand-in for Minecraft 1.21.1's RandomSource: only named by the spawn placement event.
package net.minecraft.util;

public interface RandomSource {
}
