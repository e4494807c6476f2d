// Stand-in for Fabric API's AttachmentRegistry: creates attachment types and keeps them by id.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public final class AttachmentRegistry {
    private static final Map<Identifier, AttachmentType<?>> TYPES = new LinkedHashMap<>();

    private AttachmentRegistry() {}

    /** Builds and registers the type; the consumer sets persistence, initializer and copyOnDeath. */
    public static <A> AttachmentType<A> create(Identifier id, Consumer<Builder<A>> consumer) {
        Builder<A> builder = new Builder<>();
        consumer.accept(builder);
        AttachmentType<A> type = new AttachmentType<>(id, builder.codec, builder.initializer, builder.copyOnDeath);
        synchronized (TYPES) {
            if (TYPES.putIfAbsent(id, type) != null) throw new IllegalArgumentException("Attachment type " + id + " is already registered");
        }
        return type;
    }

    public static @Nullable AttachmentType<?> get(Identifier id) {
        synchronized (TYPES) {
            return TYPES.get(id);
        }
    }

    public static Collection<AttachmentType<?>> types() {
        synchronized (TYPES) {
            return Collections.unmodifiableCollection(new java.util.ArrayList<>(TYPES.values()));
        }
    }

    public static final class Builder<A> {
        private @Nullable Codec<A> codec;
        private @Nullable Supplier<A> initializer;
        private boolean copyOnDeath;

        private Builder() {}

        public Builder<A> persistent(Codec<A> codec) {
            this.codec = Objects.requireNonNull(codec, "codec");
            return this;
        }

        public Builder<A> initializer(Supplier<A> initializer) {
            this.initializer = Objects.requireNonNull(initializer, "initializer");
            return this;
        }

        public Builder<A> copyOnDeath() {
            this.copyOnDeath = true;
            return this;
        }
    }
}
