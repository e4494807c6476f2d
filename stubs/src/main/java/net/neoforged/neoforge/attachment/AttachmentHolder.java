// Stand-in for the attachment holder NeoForge builds into Entity: getData/setData per entity, kept here by entity identity (weakly), plus the copy on clone and the save/load the game does.
package net.neoforged.neoforge.attachment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Identity, not equals: a server player and its client player share an entity id but each has its
 * own data. Entries of collected entities are dropped on the next lookup of their hash.
 */
public final class AttachmentHolder {
    private static final Map<Integer, List<Slot>> SLOTS = new HashMap<>();

    private AttachmentHolder() {}

    private static final class Slot extends WeakReference<Object> {
        final Map<AttachmentType<?>, Object> values = new LinkedHashMap<>();

        Slot(Object holder) { super(holder); }
    }

    private static synchronized Map<AttachmentType<?>, Object> values(Object holder) {
        List<Slot> bucket = SLOTS.computeIfAbsent(System.identityHashCode(holder), h -> new ArrayList<>(1));
        bucket.removeIf(slot -> slot.get() == null);
        for (Slot slot : bucket) {
            if (slot.get() == holder) return slot.values;
        }
        Slot slot = new Slot(holder);
        bucket.add(slot);
        return slot.values;
    }

    /** The attached value, created from the type's default on first use. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getData(Object holder, AttachmentType<T> type) {
        return (T) values(holder).computeIfAbsent(type, t -> type.defaultValue.get());
    }

    /** Attaches the value and returns the previous one (or null). */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T setData(Object holder, AttachmentType<T> type, T data) {
        return (T) values(holder).put(type, data);
    }

    public static synchronized boolean hasData(Object holder, AttachmentType<?> type) {
        return values(holder).containsKey(type);
    }

    /**
     * What the game does when a new player object replaces {@code from}: serializable attachments
     * are copied through their codec; after a death only those marked copyOnDeath.
     */
    public static synchronized void copy(Object from, Object to, boolean wasDeath) {
        values(from).forEach((type, value) -> {
            if (type.codec != null && (!wasDeath || type.copyOnDeath)) values(to).put(type, roundTrip(type.codec, value));
        });
    }

    /** The serializable attachments under their registry ids, as the game saves an entity. */
    public static synchronized CompoundTag save(Object holder) {
        CompoundTag tag = new CompoundTag();
        values(holder).forEach((type, value) -> {
            if (type.codec != null) tag.put(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type).toString(), encode(type.codec, value));
        });
        return tag;
    }

    /** Reads back what {@link #save} wrote, as the game loads an entity. */
    public static synchronized void load(Object holder, CompoundTag tag) {
        for (String key : tag.keySet()) {
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.getValue(Identifier.parse(key));
            if (type != null && type.codec != null) values(holder).put(type, type.codec.parse(NbtOps.INSTANCE, tag.get(key)).getOrThrow());
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Tag encode(Codec<T> codec, Object value) {
        return codec.encodeStart(NbtOps.INSTANCE, (T) value).getOrThrow();
    }

    private static <T> T roundTrip(Codec<T> codec, Object value) {
        return codec.parse(NbtOps.INSTANCE, encode(codec, value)).getOrThrow();
    }
}
