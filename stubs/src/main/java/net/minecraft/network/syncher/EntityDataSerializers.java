// Stand-in for Minecraft's EntityDataSerializers: the serializers for the synched value types.
package net.minecraft.network.syncher;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class EntityDataSerializers {
    private EntityDataSerializers() {}

    public static final EntityDataSerializer<Byte> BYTE = EntityDataSerializer.forValueType(ByteBufCodecs.BYTE);
    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.forValueType(ByteBufCodecs.VAR_INT);
    public static final EntityDataSerializer<Long> LONG = EntityDataSerializer.forValueType(ByteBufCodecs.VAR_LONG);
    public static final EntityDataSerializer<Float> FLOAT = EntityDataSerializer.forValueType(ByteBufCodecs.FLOAT);
    public static final EntityDataSerializer<String> STRING = EntityDataSerializer.forValueType(ByteBufCodecs.STRING_UTF8);
    public static final EntityDataSerializer<Boolean> BOOLEAN = EntityDataSerializer.forValueType(ByteBufCodecs.BOOL);
    public static final EntityDataSerializer<CompoundTag> COMPOUND_TAG = new EntityDataSerializer<>() {
        @Override public StreamCodec<? super net.minecraft.network.RegistryFriendlyByteBuf, CompoundTag> codec() { return ByteBufCodecs.COMPOUND_TAG; }
        @Override public CompoundTag copy(CompoundTag value) { return value.copy(); }
    };
    /** Components travel as their resolved text. */
    public static final EntityDataSerializer<Component> COMPONENT = EntityDataSerializer.forValueType(
            ByteBufCodecs.STRING_UTF8.map(s -> (Component) Component.literal(s), Component::getString));
    /**
     * As with COMPONENT, a present value is sent as resolved text and read back as a literal, so
     * its key, arguments, siblings and colour are lost; Minecraft's serializers carry the whole
     * component.
     */
    public static final EntityDataSerializer<Optional<Component>> OPTIONAL_COMPONENT = EntityDataSerializer.forValueType(
            StreamCodec.<FriendlyByteBuf, Optional<Component>>of((b, o) -> {
                b.writeBoolean(o.isPresent());
                o.ifPresent(c -> b.writeUtf(c.getString()));
            }, b -> b.readBoolean() ? Optional.of(Component.literal(b.readUtf())) : Optional.empty()));

    /** Kept for callers that register custom serializers; the stand-in needs no registry. */
    public static void registerSerializer(EntityDataSerializer<?> serializer) {}
}
