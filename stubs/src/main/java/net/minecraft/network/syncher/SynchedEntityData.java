// Stand-in for Minecraft's SynchedEntityData: the per-entity store of synched values, with ids assigned per class
// (continuing the superclass's ids) and a builder that defines each value's default.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();

    /** A new accessor for clazz; ids continue after the ones its superclasses defined. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> clazz, EntityDataSerializer<T> serializer) {
        int id;
        if (NEXT_ID.containsKey(clazz)) {
            id = NEXT_ID.get(clazz);
        } else {
            id = 0;
            for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (NEXT_ID.containsKey(c)) { id = NEXT_ID.get(c); break; }
            }
        }
        if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        NEXT_ID.put(clazz, id + 1);
        return serializer.createAccessor(id);
    }

    /** One stored value and whether it changed since the last packDirty. */
    public static final class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        final T initialValue;
        T value;
        boolean dirty;

        DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.initialValue = value;
            this.value = value;
        }

        public EntityDataAccessor<T> getAccessor() { return accessor; }
        public T getValue() { return value; }
        public boolean isDirty() { return dirty; }
        public boolean isSetToDefault() { return java.util.Objects.equals(initialValue, value); }
    }

    /** A changed value as sent to clients. */
    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {}

    private final Object holder;
    private final Map<Integer, DataItem<?>> items;
    private boolean isDirty;

    private SynchedEntityData(Object holder, Map<Integer, DataItem<?>> items) {
        this.holder = holder;
        this.items = items;
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> accessor) {
        DataItem<?> item = items.get(accessor.id());
        if (item == null) throw new IllegalArgumentException("Unknown data accessor " + accessor.id() + " for " + holder.getClass().getName()
                + " (was it defined in defineSynchedData?)");
        return (DataItem<T>) item;
    }

    public <T> T get(EntityDataAccessor<T> accessor) { return item(accessor).value; }

    public <T> void set(EntityDataAccessor<T> accessor, T value) { set(accessor, value, false); }

    /** Stores the value; a changed (or forced) value is marked dirty and the holder told. */
    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        DataItem<T> item = item(accessor);
        if (force || !java.util.Objects.equals(value, item.value)) {
            item.value = value;
            item.dirty = true;
            isDirty = true;
            if (holder instanceof SyncedDataHolder h) h.onSyncedDataUpdated(accessor);
        }
    }

    public boolean isDirty() { return isDirty; }

    /** The changed values since the last call (null when none), clearing the dirty flags. */
    public List<DataValue<?>> packDirty() {
        if (!isDirty) return null;
        List<DataValue<?>> out = new ArrayList<>();
        for (DataItem<?> item : items.values()) if (item.dirty) { item.dirty = false; out.add(valueOf(item)); }
        isDirty = false;
        return out;
    }

    /** Values that differ from their defaults (what a newly tracking client is sent), or null when none. */
    public List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> out = new ArrayList<>();
        for (DataItem<?> item : items.values()) if (!item.isSetToDefault()) out.add(valueOf(item));
        return out.isEmpty() ? null : out;
    }

    /** Applies values received from the other side. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void assignValues(List<DataValue<?>> values) {
        for (DataValue<?> v : values) {
            DataItem item = items.get(v.id());
            if (item != null) {
                item.value = v.value();
                if (holder instanceof SyncedDataHolder h) h.onSyncedDataUpdated(item.accessor);
            }
        }
    }

    private static <T> DataValue<T> valueOf(DataItem<T> item) {
        return new DataValue<>(item.accessor.id(), item.accessor.serializer(), item.accessor.serializer().copy(item.value));
    }

    public static class Builder {
        private final Object holder;
        private final Map<Integer, DataItem<?>> items = new LinkedHashMap<>();

        /** holder is the entity; when it implements SyncedDataHolder it is told about changes. */
        public Builder(Object holder) { this.holder = holder; }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (items.containsKey(accessor.id())) throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            items.put(accessor.id(), new DataItem<>(accessor, value));
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(holder, items); }
    }
}
