/*
 * Lists the modes a face port can take, each with an indicator color, and converts between modes
 * and their stored int ids, which are the enum ordinals.
 */
package com.example.examplemod.construction;

import java.util.Locale;

public enum ConstructionPortMode
{
    DISABLED(0x000000),
    KINETIC_INPUT(0xa855f7),
    KINETIC_OUTPUT(0xef4444),
    ITEM_INPUT(0x22c55e),
    ITEM_OUTPUT(0x14b8a6),
    FLUID_INPUT(0x3b82f6),
    FLUID_OUTPUT(0x06b6d4),
    REDSTONE_INPUT(0xfacc15),
    REDSTONE_OUTPUT(0xf97316);

    /**
     * Cached once because values() returns a new array on every call.
     */
    private static final ConstructionPortMode[] VALUES = values();

    private final int indicatorColor;

    ConstructionPortMode(final int indicatorColor)
    {
        this.indicatorColor = indicatorColor;
    }

    public ConstructionPortMode next()
    {
        // Cycles in declaration order and wraps: REDSTONE_OUTPUT (ordinal 8) gives (8 + 1) % 9 =
        // 0, which is DISABLED.
        return VALUES[(ordinal() + 1) % VALUES.length];
    }

    public static ConstructionPortMode fromId(final int id)
    {
        // Out-of-range ids such as -1 or 9 fall back to DISABLED instead of throwing.
        return id < 0 || id >= VALUES.length ? DISABLED : VALUES[id];
    }

    public boolean isKinetic()
    {
        return this == KINETIC_INPUT || this == KINETIC_OUTPUT;
    }

    public int indicatorColor()
    {
        return indicatorColor;
    }

    public String translationKey()
    {
        // KINETIC_INPUT yields port_mode.examplemod.kinetic_input; Locale.ROOT keeps the lowercase
        // form the same under every locale.
        return "port_mode.examplemod." + name().toLowerCase(
            Locale.ROOT
        );
    }
}
