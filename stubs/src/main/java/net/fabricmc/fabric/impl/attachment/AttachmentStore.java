// Stand-in only (Fabric's attachment internals): attachment values per object, keyed weakly by object identity.
package net.fabricmc.fabric.impl.attachment;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * Identity (not equals) matters: a server player and the client's player share an entity id but
 * hold separate data. Entries go away with their owner.
 */
public final class AttachmentStore {
    private static final Map<Integer, List<Owner>> BUCKETS = new HashMap<>();
    private static final ReferenceQueue<Object> QUEUE = new ReferenceQueue<>();

    private AttachmentStore() {}

    private static final class Owner extends WeakReference<Object> {
        final int hash;
        final Map<AttachmentType<?>, Object> values = new LinkedHashMap<>();

        Owner(Object owner, int hash) {
            super(owner, QUEUE);
            this.hash = hash;
        }
    }

    @SuppressWarnings("unchecked")
    public static synchronized <A> @Nullable A get(Object owner, AttachmentType<A> type) {
        Map<AttachmentType<?>, Object> values = values(owner, false);
        return values == null ? null : (A) values.get(type);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <A> A getOrCreate(Object owner, AttachmentType<A> type) {
        Map<AttachmentType<?>, Object> values = values(owner, true);
        Object value = values.get(type);
        if (value == null) {
            if (type.initializer() == null) throw new IllegalArgumentException(type + " has no initializer");
            value = type.initializer().get();
            values.put(type, value);
        }
        return (A) value;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <A> @Nullable A set(Object owner, AttachmentType<A> type, @Nullable A value) {
        Map<AttachmentType<?>, Object> values = values(owner, value != null);
        if (values == null) return null;
        return (A) (value == null ? values.remove(type) : values.put(type, value));
    }

    /** Every value attached to the owner, by type (a copy). */
    public static synchronized Map<AttachmentType<?>, Object> all(Object owner) {
        Map<AttachmentType<?>, Object> values = values(owner, false);
        return values == null ? Map.of() : new LinkedHashMap<>(values);
    }

    /**
     * Hands the values of {@code from} to {@code to} (the same objects), as Fabric does when a new
     * player object replaces an old one: after a death only types with copyOnDeath.
     */
    public static synchronized void transfer(Object from, Object to, boolean isDeath) {
        Map<AttachmentType<?>, Object> values = values(from, false);
        if (values == null) return;
        for (Map.Entry<AttachmentType<?>, Object> e : new ArrayList<>(values.entrySet())) {
            if (!isDeath || e.getKey().copyOnDeath()) values(to, true).put(e.getKey(), e.getValue());
        }
    }

    /**
     * The owner's persistent attachments, each encoded with its type's codec, keyed by type id
     * (what Fabric saves under "fabric:attachments" in the entity's data).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static synchronized CompoundTag save(Object owner) {
        CompoundTag tag = new CompoundTag();
        Map<AttachmentType<?>, Object> values = values(owner, false);
        if (values == null) return tag;
        for (Map.Entry<AttachmentType<?>, Object> e : values.entrySet()) {
            AttachmentType type = e.getKey();
            if (type.isPersistent()) {
                tag.put(type.identifier().toString(), (Tag) type.persistenceCodec().encodeStart(NbtOps.INSTANCE, e.getValue()).getOrThrow());
            }
        }
        return tag;
    }

    /** Attaches the values saved by {@link #save}; ids no registered persistent type has are skipped. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static synchronized void load(Object owner, CompoundTag tag) {
        for (String key : tag.keySet()) {
            AttachmentType type = AttachmentRegistry.get(Identifier.parse(key));
            if (type != null && type.isPersistent()) {
                values(owner, true).put(type, type.persistenceCodec().parse(NbtOps.INSTANCE, tag.get(key)).getOrThrow());
            }
        }
    }

    private static @Nullable Map<AttachmentType<?>, Object> values(Object owner, boolean create) {
        purge();
        int hash = System.identityHashCode(owner);
        List<Owner> bucket = BUCKETS.get(hash);
        if (bucket != null) {
            for (Owner o : bucket) {
                if (o.get() == owner) return o.values;
            }
        }
        if (!create) return null;
        Owner o = new Owner(owner, hash);
        BUCKETS.computeIfAbsent(hash, h -> new ArrayList<>(1)).add(o);
        return o.values;
    }

    private static void purge() {
        Owner cleared;
        while ((cleared = (Owner) QUEUE.poll()) != null) {
            List<Owner> bucket = BUCKETS.get(cleared.hash);
            if (bucket != null && bucket.remove(cleared) && bucket.isEmpty()) BUCKETS.remove(cleared.hash);
        }
    }
}
