// Stand-in for Minecraft's ListTag: a plain mutable list of tags with typed getters as the mod calls them.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;

    public ListTag() { this.list = new ArrayList<>(); }

    public ListTag(List<Tag> tags) { this.list = new ArrayList<>(tags); }

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int i, Tag tag) { return list.set(i, tag); }
    @Override public void add(int i, Tag tag) { list.add(i, tag); }
    @Override public Tag remove(int i) { return list.remove(i); }

    public CompoundTag getCompoundOrEmpty(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }
    public Optional<CompoundTag> getCompound(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }
    public ListTag getListOrEmpty(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof ListTag l ? l : new ListTag();
    }
    public String getStringOr(int i, String fallback) {
        return i >= 0 && i < list.size() ? list.get(i).asString().orElse(fallback) : fallback;
    }
    public int getIntOr(int i, int fallback) {
        return i >= 0 && i < list.size() ? list.get(i).asInt().orElse(fallback) : fallback;
    }
    public double getDoubleOr(int i, double fallback) {
        return i >= 0 && i < list.size() ? list.get(i).asDouble().orElse(fallback) : fallback;
    }
    public float getFloatOr(int i, float fallback) {
        return i >= 0 && i < list.size() ? list.get(i).asFloat().orElse(fallback) : fallback;
    }

    @Override public byte getId() { return TAG_LIST; }
    @Override public ListTag copy() {
        ListTag out = new ListTag();
        for (Tag t : list) out.list.add(t.copy());
        return out;
    }
    @Override public Optional<ListTag> asList() { return Optional.of(this); }
    /**
     * Joins elements with a comma and a space, whereas vanilla's SNBT text puts no space between
     * list elements.
     */
    @Override public String toString() { return list.toString(); }
}
