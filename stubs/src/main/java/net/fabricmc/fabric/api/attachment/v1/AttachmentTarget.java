// Stand-in for Fabric API's AttachmentTarget (injected into Entity by Fabric): data attached to this object, kept in the stand-in's store.
package net.fabricmc.fabric.api.attachment.v1;

import net.fabricmc.fabric.impl.attachment.AttachmentStore;

import org.jspecify.annotations.Nullable;

public interface AttachmentTarget {

    default <A> @Nullable A getAttached(AttachmentType<A> type) {
        return AttachmentStore.get(this, type);
    }

    /** The attached value, created with the type's initializer and attached on first use. */
    default <A> A getAttachedOrCreate(AttachmentType<A> type) {
        return AttachmentStore.getOrCreate(this, type);
    }

    /** Attaches the value (null removes it) and returns the previous one. */
    default <A> @Nullable A setAttached(AttachmentType<A> type, @Nullable A value) {
        return AttachmentStore.set(this, type, value);
    }

    default boolean hasAttached(AttachmentType<?> type) {
        return AttachmentStore.get(this, type) != null;
    }

    default <A> @Nullable A removeAttached(AttachmentType<A> type) {
        return AttachmentStore.set(this, type, null);
    }
}
