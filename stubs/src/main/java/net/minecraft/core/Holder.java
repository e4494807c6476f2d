// Stand-in for Minecraft's Holder: a registry entry (Reference: key + value + tags) or a bare value (Direct).
package net.minecraft.core;

import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean is(ResourceKey<T> key);

    boolean is(Identifier id);

    boolean is(TagKey<T> tag);

    Optional<ResourceKey<T>> unwrapKey();

    default String getRegisteredName() {
        return unwrapKey().map(k -> k.identifier().toString()).orElse("[unregistered]");
    }

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    /** A value with no registry entry behind it. */
    record Direct<T>(T value) implements Holder<T> {
        @Override public boolean is(ResourceKey<T> key) { return false; }
        @Override public boolean is(Identifier id) { return false; }
        @Override public boolean is(TagKey<T> tag) { return false; }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }
    }

    /** A registered entry: its key, its value and the tags bound to it. */
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        private final Set<TagKey<T>> tags = new HashSet<>();

        public Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }

        public ResourceKey<T> key() { return key; }
        @Override public T value() { return value; }
        @Override public boolean is(ResourceKey<T> k) { return key.equals(k); }
        @Override public boolean is(Identifier id) { return key.identifier().equals(id); }
        @Override public boolean is(TagKey<T> tag) { return tags.contains(tag); }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }
        public Set<TagKey<T>> tags() { return tags; }

        /** Adds tags to this entry (the host binds e.g. biome tags). */
        public void bindTags(Collection<TagKey<T>> more) { tags.addAll(more); }

        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
