// Stand-in for Minecraft 1.21.1's EnumProperty.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    protected EnumProperty(String name, Class<T> valueClass) {
        super(name, valueClass);
    }

    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> valueClass) {
        return new EnumProperty<>(name, valueClass);
    }

    @Override
    public List<T> getPossibleValues() {
        return List.of(getValueClass().getEnumConstants());
    }
}
