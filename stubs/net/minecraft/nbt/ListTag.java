// Stand-in for Minecraft 1.21.1's ListTag: an ordered list of tags.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    private final List<Tag> values = new ArrayList<>();

    /**
     * Accepts tags of any type; Minecraft's list keeps one element type.
     */
    public boolean add(Tag tag) {
        return values.add(tag);
    }

    public int size() {
        return values.size();
    }

    public Tag get(int index) {
        return values.get(index);
    }

    public CompoundTag getCompound(int index) {
        return index < values.size() && values.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        values.forEach(tag -> copy.add(tag.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ListTag list && list.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
