/*
 * Defines the custom payloads sent between client and server, each a record holding its fields, a
 * payload Type id and a StreamCodec that encodes and decodes it. Each codec is built by
 * StreamCodec.ofMember from the record's private write method and static read factory, so every
 * field is encoded by hand and both methods must list fields in the same order with the same
 * encodings. Client-to-server records carry character creation choices, actions, slot assignments
 * and training input. Server-to-client records carry synced state, vitals, appearance, effects,
 * screens, clashes, cinematics and config. The limits declared at the top bound string, list and
 * JSON sizes.
 */
package com.galvatra.network;

import com.galvatra.Tenkaichi;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Works only as a namespace: it has no instance state, and its private constructor keeps it from
 * being instantiated.
 */
public final class Packets {

    /**
     * Character limit passed to readUtf and writeUtf for short strings such as skill, activity and
     * form names; a longer string makes the buffer call fail rather than being cut short.
     */
    public static final int MAX_STRING = 256;
    /**
     * Cap on how many form definitions a Forms payload writes or reads; list entries past this
     * count are dropped when writing.
     */
    public static final int MAX_FORMS = 256;
    /**
     * Per-definition character limit in Forms, so one definition string may hold up to 16,384
     * characters.
     */
    public static final int MAX_FORM_JSON = 16_384;

    private Packets() {}

    /**
     * Every payload id shares the "galvatra" namespace, so name must be a valid resource path.
     * Each payload needs its own name, because packets are matched by this id on both sides.
     */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> payloadType(String name) {
        // T is inferred from the field the result is assigned to, so each record's TYPE gets the
        // payload type of its own record.
        return new CustomPacketPayload.Type<>(Tenkaichi.id(name));
    }

    // --- Character creation (C->S) -----------------------------------------------
    public record CreateCharacter(int race, int presentation, float height,
                                  int build, int skinColor, int eyeStyle, int eyeColor, int eyebrowStyle,
                                  int hairStyle, int hairColor, int expression, int voice, int auraColor,
                                  int outfit, int outfitPrimary, int outfitSecondary, int featureColor,
                                  boolean tail, boolean useOwnSkin) implements CustomPacketPayload {
        public static final Type<CreateCharacter> TYPE = payloadType("create_character");
        /**
         * ofMember takes an encoder shaped as (value, buffer), which is why the lambda forwards to
         * the instance write, and a decoder that builds a new record from the buffer.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, CreateCharacter> CODEC =
                StreamCodec.ofMember((v, buf) -> v.write(buf), CreateCharacter::read);

        /**
         * Arguments are read in exactly the order write emits them, from race through useOwnSkin;
         * reordering or retyping a field on one side only shifts every later field and corrupts
         * the rest of the payload.
         */
        private static CreateCharacter read(RegistryFriendlyByteBuf buf) {
            return new CreateCharacter(
                    buf.readVarInt(), buf.readVarInt(), buf.readFloat(),
                    buf.readVarInt(), buf.readInt(), buf.readVarInt(), buf.readInt(), buf.readVarInt(),
                    buf.readVarInt(), buf.readInt(), buf.readVarInt(), buf.readVarInt(), buf.readInt(),
                    buf.readVarInt(), buf.readInt(), buf.readInt(), buf.readInt(),
                    buf.readBoolean(), buf.readBoolean());
        }

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(race); buf.writeVarInt(presentation); buf.writeFloat(height);
            // Color fields go out as fixed four-byte ints while indexes use VarInts: a color with
            // its top byte set is negative as an int and would take five bytes as a VarInt,
            // whereas a small index such as 3 takes one.
            buf.writeVarInt(build); buf.writeInt(skinColor); buf.writeVarInt(eyeStyle); buf.writeInt(eyeColor); buf.writeVarInt(eyebrowStyle);
            buf.writeVarInt(hairStyle); buf.writeInt(hairColor); buf.writeVarInt(expression); buf.writeVarInt(voice); buf.writeInt(auraColor);
            buf.writeVarInt(outfit); buf.writeInt(outfitPrimary); buf.writeInt(outfitSecondary); buf.writeInt(featureColor);
            // Each boolean takes a single byte and both close the payload, matching the last two
            // reads.
            buf.writeBoolean(tail); buf.writeBoolean(useOwnSkin);
        }

        @Override public Type<CreateCharacter> type() { return TYPE; }
    }

    // --- Generic state actions (C->S) --------------------------------------------
    public record Action(int action, int arg) implements CustomPacketPayload {
        public static final Type<Action> TYPE = payloadType("action");
        public static final StreamCodec<RegistryFriendlyByteBuf, Action> CODEC =
                StreamCodec.ofMember((v, buf) -> v.write(buf), Action::read);

        /**
         * Both values are VarInts, so any action code or argument from 0 to 127 costs one byte,
         * while a negative value costs five.
         */
        private static Action read(RegistryFriendlyByteBuf buf) {
            return new Action(buf.readVarInt(), buf.readVarInt());
        }

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(action);
            buf.writeVarInt(arg);
        }

        @Override public Type<Action> type() { return TYPE; }
    }

    public record AssignSlot(int slot, String skill) implements CustomPacketPayload {
        public static final Type<AssignSlot> TYPE = payloadType("assign_slot");
        public static final StreamCodec<RegistryFriendlyByteBuf, AssignSlot> CODEC =
                StreamCodec.ofMember((v, buf) -> v.write(buf), AssignSlot::read);

        private static AssignSlot read(RegistryFriendlyByteBuf buf) {
            // The slot index is read first, then the skill name, which must not exceed MAX_STRING
            // characters.
            return new AssignSlot(buf.readVarInt(), buf.readUtf(MAX_STRING));
        }

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(slot);
            buf.writeUtf(skill, MAX_STRING);
        }

        @Override public Type<AssignSlot> type() { return TYPE; }
    }

    public record TrainingInput(String activity, int phase, int value) implements CustomPacketPayload {
        public static final Type<TrainingInput> TYPE = payloadType("training_input");
        public static final StreamCodec<RegistryFriendlyByteBuf, TrainingInput> CODEC =
                StreamCodec.ofMember((v, buf) -> v.write(buf), TrainingInput::read);

        private static TrainingInput read(RegistryFriendlyByteBuf buf) {
            // Order is activity name, then phase, then value, the same as write.
            return new TrainingInput(buf.readUtf(MAX_STRING), buf.readVarInt(), buf.readVarInt());
        }

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeUtf(activity, MAX_STRING);
            buf.writeVarInt(phase);
            buf.writeVarInt(value);
        }

        @Override public Type<TrainingInput> type() { return TYPE; }
    }

    // --- Sync (S->C) -------------------------------------------------------------
    public record SyncData(CompoundTag data) implements CustomPacketPayload {
        public static final Type<SyncData> TYPE = payloadType("sync_data");
        public static final StreamCodec<RegistryFriendlyByteBuf, SyncData> CODEC =
                StreamCodec.ofMember((v, buf) -> v.write(buf), SyncData::read);

        private static SyncData read(RegistryFriendlyByteBuf buf) {
            // readNbt may return null; substituting an empty CompoundTag means code reading data
            // never gets null.
            var tag = buf.readNbt();
            return new SyncData(tag == null ? new CompoundTag() : tag);
        }

        private void write(RegistryFriendlyByteBuf buf) { buf.writeNbt(data); }

        @Override public Type<SyncData> type() { return TYPE; }
    }

    public record Vitals(float ki, float maxKi, float stamina, float maxStamina, float fatigue,
                         long battlePower, long trainingPoints, int flags, int chargeTicks) implements CustomPacketPayload {
        public static final Type<Vitals> TYPE = payloadType("vitals");
        public static final StreamCodec<RegistryFriendlyByteBuf, Vitals> CODEC =
                StreamCodec.ofMember((v, buf) -> v.write(buf), Vitals::read);

        /**
         * Ki, stamina and fatigue travel as four-byte floats; battlePower and trainingPoints are
         * VarLongs, so a value such as 1000 takes two bytes instead of eight.
         */
        private static Vitals read(RegistryFriendlyByteBuf buf) {
            return new Vitals(buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                    buf.readFloat(), buf.readVarLong(), buf.readVarLong(), buf.readVarInt(), buf.readVarInt());
        }

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeFloat(ki); buf.writeFloat(maxKi); buf.writeFloat(stamina); buf.writeFloat(maxStamina);
            buf.writeFloat(fatigue); buf.writeVarLong(battlePower); buf.writeVarLong(trainingPoints);
            buf.writeVarInt(flags); buf.writeVarInt(chargeTicks);
        }

        @Override public Type<Vitals> type() { return TYPE; }
    }

    public record Appearance(int entityId, int race, CompoundTag appearance) implements CustomPacketPayload {
        public static final Type<Appearance> TYPE = payloadType("appearance");
        public static final StreamCodec<RegistryFriendlyByteBuf, Appearance> CODEC =
                StreamCodec.ofMember((v, buf) -> v.write(buf), Appearance::read);

        private static Appearance read(RegistryFriendlyByteBuf buf) {
            // The reads follow write's order of entity id, race, tag; the tag is kept in a local
            // so a null can be swapped for an empty compound.
            int id = buf.readVarInt();
            int race = buf.readVarInt();
            var tag = buf.readNbt();
            return new Appearance(id, race, tag == null ? new CompoundTag() : tag);
        }

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(entityId); buf.writeVarInt(race); buf.writeNbt(appearance);
        }

        @Override public Type<Appearance> type() { return TYPE; }
    }

    public record EntityState(int entityId, String form, int flags, float kiRatio, float formMastery) implements CustomPacketPayload {
        public static final Type<EntityState> TYPE = payloadType("entity_state");
        public static final StreamCodec<RegistryFriendlyByteBuf, EntityState> CODEC =
                StreamCodec.ofMember((v, buf) -> v.write(buf), EntityState::read);

        /**
         * Read order is entity id, form name, flags, then kiRatio and formMastery as floats,
         * matching write.
         */
        private static EntityState read(RegistryFriendlyByteBuf buf) {
            return new EntityState(buf.readVarInt(), buf.readUtf(MAX_STRING), buf.readVarInt(),
                    buf.readFloat(), buf.readFloat());
        }

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(entityId); buf.writeUtf(form, MAX_STRING); buf.writeVarInt(flags);
            buf.writeFloat(kiRatio); buf.writeFloat(formMastery);
        }

        @Override public Type<EntityState> type() { return TYPE; }
    }

    public record Anim(int entityId, int clip, int durationTicks, int variant) implements CustomPacketPayload {
        public static final Type<Anim> TYPE = payloadType("anim");
        public static final StreamCodec<RegistryFriendlyByteBuf, Anim> CODEC =
                StreamCodec.ofMember((v, buf) -> v.write(buf), Anim::read);

        private static Anim read(RegistryFriendlyByteBuf buf) {
            // All four fields are VarInts read in the order entity id, clip, duration, variant.
            return new Anim(buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt());
        }

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(entityId); buf.writeVarInt(clip); buf.writeVarInt(durationTicks); buf.writeVarInt(variant);
        }

        @Override public Type<Anim> type() { return TYPE; }
    }

    public record CombatFx(int kind, int attackerId, int targetId, double x, double y, double z, float strength)
            implements CustomPacketPayload {
        public static final Type<CombatFx> TYPE = payloadType("combat_fx");
        public static final StreamCodec<RegistryFriendlyByteBuf, CombatFx> CODEC =
                StreamCodec.ofMember((v, buf) -> v.write(buf), CombatFx::read);

        /**
         * The three entity-related VarInts come first, then the position as three eight-byte
         * doubles and finally strength as a four-byte float.
         */
        private static CombatFx read(RegistryFriendlyByteBuf buf) {
            return new CombatFx(buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat());
        }

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(kind); buf.writeVarInt(attackerId); buf.writeVarInt(targetId);
            buf.writeDouble(x); buf.writeDouble(y); buf.writeDouble(z); buf.writeFloat(strength);
        }

        @Override public Type<CombatFx> type() { return TYPE; }
    }

    public record Forms(List<String> definitions) implements CustomPacketPayload {
        public static final Type<Forms> TYPE = payloadType("forms");
        public static final StreamCodec<RegistryFriendlyByteBuf, Forms> CODEC =
                StreamCodec.ofMember((v, buf) -> v.write(buf), Forms::read);

        private static Forms read(RegistryFriendlyByteBuf buf) {
            // The count read from the buffer is clamped to MAX_FORMS before the list is sized and
            // filled.
            int n = Math.min(buf.readVarInt(), MAX_FORMS);
            List<String> list = new ArrayList<>(n);
            for (int i = 0; i < n; i++) list.add(buf.readUtf(MAX_FORM_JSON));
            return new Forms(list);
        }

        private void write(RegistryFriendlyByteBuf buf) {
            // The count written equals the number of strings that follow: a list of 300
            // definitions gives n = 256, so 256 is written and only the first 256 strings follow;
            // an empty list writes just a count of 0.
            int n = Math.min(definitions.size(), MAX_FORMS);
            buf.writeVarInt(n);
            // A definition longer than MAX_FORM_JSON characters makes writeUtf fail instead of
            // being truncated.
            for (int i = 0; i < n; i++) buf.writeUtf(definitions.get(i), MAX_FORM_JSON);
        }

        @Override public Type<Forms> type() { return TYPE; }
    }

    // --- UI open (S->C) ----------------------------------------------------------
    public record OpenScreen(int screen, CompoundTag data) implements CustomPacketPayload {
        public static final Type<OpenScreen> TYPE = payloadType("open_screen");
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenScreen> CODEC =
                StreamCodec.ofMember((v, buf) -> v.write(buf), OpenScreen::read);

        private static OpenScreen read(RegistryFriendlyByteBuf buf) {
            // The screen id precedes the tag, and a null tag becomes an empty compound as in
            // SyncData.
            int screen = buf.readVarInt();
            var tag = buf.readNbt();
            return new OpenScreen(screen, tag == null ? new CompoundTag() : tag);
        }

        private void write(RegistryFriendlyByteBuf buf) { buf.writeVarInt(screen); buf.writeNbt(data); }

        @Override public Type<OpenScreen> type() { return TYPE; }
    }

    // --- Clash (S->C) ------------------------------------------------------------
    public record Clash(int clashId, int firstId, int secondId, float balance, int phase, int pulseTick,
                        double x, double y, double z) implements CustomPacketPayload {
        public static final Type<Clash> TYPE = payloadType("clash");
        public static final StreamCodec<RegistryFriendlyByteBuf, Clash> CODEC =
                StreamCodec.ofMember((v, buf) -> v.write(buf), Clash::read);

        /**
         * balance is the only float; phase and pulseTick follow it as VarInts and the three double
         * coordinates end the payload, the same order write uses.
         */
        private static Clash read(RegistryFriendlyByteBuf buf) {
            return new Clash(buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readFloat(),
                    buf.readVarInt(), buf.readVarInt(), buf.readDouble(), buf.readDouble(), buf.readDouble());
        }

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(clashId); buf.writeVarInt(firstId); buf.writeVarInt(secondId); buf.writeFloat(balance);
            buf.writeVarInt(phase); buf.writeVarInt(pulseTick); buf.writeDouble(x); buf.writeDouble(y); buf.writeDouble(z);
        }

        @Override public Type<Clash> type() { return TYPE; }
    }

    // --- Cinematic (S->C) --------------------------------------------------------
    public record Cinematic(int entityId, String form, int ticks, boolean full) implements CustomPacketPayload {
        public static final Type<Cinematic> TYPE = payloadType("cinematic");
        public static final StreamCodec<RegistryFriendlyByteBuf, Cinematic> CODEC =
                StreamCodec.ofMember((v, buf) -> v.write(buf), Cinematic::read);

        private static Cinematic read(RegistryFriendlyByteBuf buf) {
            // Reads entity id, form name up to MAX_STRING characters, tick count and the full
            // flag, mirroring write.
            return new Cinematic(buf.readVarInt(), buf.readUtf(MAX_STRING), buf.readVarInt(), buf.readBoolean());
        }

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(entityId); buf.writeUtf(form, MAX_STRING); buf.writeVarInt(ticks); buf.writeBoolean(full);
        }

        @Override public Type<Cinematic> type() { return TYPE; }
    }

    // --- Server config push (S->C) -----------------------------------------------
    public record ServerConfig(String json) implements CustomPacketPayload {
        public static final Type<ServerConfig> TYPE = payloadType("server_config");
        public static final StreamCodec<RegistryFriendlyByteBuf, ServerConfig> CODEC =
                StreamCodec.ofMember((v, buf) -> v.write(buf), ServerConfig::read);

        private static ServerConfig read(RegistryFriendlyByteBuf buf) {
            // The limit here is 1 << 18, that is 262,144 characters, far above MAX_STRING because
            // one JSON text can be much longer than a name; read and write use the same value.
            return new ServerConfig(buf.readUtf(1 << 18));
        }

        private void write(RegistryFriendlyByteBuf buf) { buf.writeUtf(json, 1 << 18); }

        @Override public Type<ServerConfig> type() { return TYPE; }
    }
}
