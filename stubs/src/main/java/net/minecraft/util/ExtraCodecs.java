// Stand-in for Minecraft's ExtraCodecs: the extra codecs this mod uses (JSON passthrough).
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

public final class ExtraCodecs {
    private ExtraCodecs() {}

    /** Any JSON value, kept as a Gson tree; decoding a non-JSON format converts it to JSON. */
    public static final Codec<JsonElement> JSON = Codec.of(JsonOps.INSTANCE::toJava, JsonOps.INSTANCE::fromJava);
}
