/*
 * Checks PlayerData.CODEC in both directions against NBT. First a populated object is encoded with
 * NbtOps, parsed back and compared field by field. Then a hand-built legacy compound is parsed, to
 * check its defaults, the hair-style remap and that the input is left unchanged. getOrThrow turns
 * any encode or parse error into an immediate test failure.
 */
package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galvatra.player.HairStyle;
import com.galvatra.player.PlayerData;
import com.galvatra.race.Race;
import com.galvatra.stats.StatType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

import org.junit.jupiter.api.Test;

/** The saved form of the player data that the attachments persist: a round trip, and an old save migrated. */
class PlayerDataTest {

    @Test
    void savedDataLoadsBackTheSame() {
        PlayerData data = new PlayerData();
        data.setCreated(true);
        data.setRace(Race.NAMEKIAN);
        // The starting stat value is not fixed here, so the assertion compares the two objects'
        // values rather than the literal 7.
        data.stats().add(StatType.SPIRIT, 7);
        data.setTrainingPoints(321);
        data.learnSkill("galvatra:masenko");
        data.setSkillSlot(2, "galvatra:masenko");
        data.unlockForm("galvatra:super_saiyan");
        data.setMastery("galvatra:super_saiyan", 0.25f);

        // Encoding and parsing go through the same codec, so a field the codec skips would come
        // back at its default and fail the matching assertion below.
        Tag saved = PlayerData.CODEC.encodeStart(NbtOps.INSTANCE, data).getOrThrow();
        PlayerData loaded = PlayerData.CODEC.parse(NbtOps.INSTANCE, saved).getOrThrow();

        assertEquals(Race.NAMEKIAN, loaded.race());
        assertEquals(data.stat(StatType.SPIRIT), loaded.stat(StatType.SPIRIT));
        assertEquals(321, loaded.trainingPoints());
        assertEquals("galvatra:masenko", loaded.skillInSlot(2));
        assertEquals(0.25f, loaded.mastery("galvatra:super_saiyan"));
        // This compares whole collections, so a form lost or added in the round trip fails, not
        // only the one form checked through mastery.
        assertEquals(data.unlockedForms(), loaded.unlockedForms());
    }

    @Test
    void schemaZeroSaveIsMigrated() {
        CompoundTag appearance = new CompoundTag();
        appearance.putInt("hair_style", 2);
        // The compound holds only created, race and appearance: it has no form entry and no
        // version data, so loading relies entirely on the codec's defaults and migration.
        CompoundTag old = new CompoundTag();
        old.putBoolean("created", true);
        old.putString("race", "saiyan");
        old.put("appearance", appearance);

        PlayerData loaded = PlayerData.CODEC.parse(NbtOps.INSTANCE, old).getOrThrow();

        assertEquals(PlayerData.BASE_FORM, loaded.form());
        assertEquals(HairStyle.RADITZ.ordinal(), loaded.appearance().hairStyle, "legacy style 2 is Raditz now");
        // The default of -1 makes a removed key read differently from a changed one, and either
        // fails this check that parsing did not mutate the caller's compound.
        assertEquals(2, old.getCompoundOrEmpty("appearance").getIntOr("hair_style", -1), "the caller's save is untouched");
    }
}
