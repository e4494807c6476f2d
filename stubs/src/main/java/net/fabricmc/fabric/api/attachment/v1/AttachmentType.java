// Stand-in for Fabric API's AttachmentType: id, persistence codec, initializer and copy-on-death flag of one kind of attached data.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public final class AttachmentType<A> {
    private final Identifier identifier;
    private final @Nullable Codec<A> persistenceCodec;
    private final @Nullable Supplier<A> initializer;
    private final boolean copyOnDeath;

    AttachmentType(Identifier identifier, @Nullable Codec<A> persistenceCodec, @Nullable Supplier<A> initializer, boolean copyOnDeath) {
        this.identifier = identifier;
        this.persistenceCodec = persistenceCodec;
        this.initializer = initializer;
        this.copyOnDeath = copyOnDeath;
    }

    public Identifier identifier() {
        return identifier;
    }

    /** The codec the value is saved and loaded with, or null if it is not saved. */
    public @Nullable Codec<A> persistenceCodec() {
        return persistenceCodec;
    }

    public boolean isPersistent() {
        return persistenceCodec != null;
    }

    /** Creates the value on first getAttachedOrCreate, or null if there is none. */
    public @Nullable Supplier<A> initializer() {
        return initializer;
    }

    /** Whether the value is handed to the new player object after a death (it always is otherwise). */
    public boolean copyOnDeath() {
        return copyOnDeath;
    }

    @Override
    public String toString() {
        return "AttachmentType[" + identifier + "]";
    }
}
