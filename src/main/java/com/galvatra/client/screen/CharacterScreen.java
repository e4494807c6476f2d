/*
 * Builds a four-tab character screen (stats, skills, forms, settings), creating its buttons in
 * init and drawing matching text and gauges in extractRenderState; both switch on the same tab
 * index and place rows with the same y steps so the buttons line up with the drawn rows. Every
 * click that changes progression sends an action or slot packet to the server and changes no local
 * data. Settings clicks instead change the shared client config, save it and rebuild. Player data
 * is read fresh on each build and each frame, and rebuildWidgets re-runs init to refresh labels
 * and enabled states.
 */
package com.galvatra.client.screen;

import com.galvatra.client.ClientState;
import com.galvatra.client.ui.TenkaichiButton;
import com.galvatra.client.ui.TenkaichiUi;
import com.galvatra.config.ClientConfig;
import com.galvatra.config.ConfigManager;
import com.galvatra.form.FormDefinition;
import com.galvatra.form.FormRegistry;
import com.galvatra.form.KaiokenSystem;
import com.galvatra.ki.Technique;
import com.galvatra.ki.Techniques;
import com.galvatra.network.ActionType;
import com.galvatra.network.Packets;
import com.galvatra.platform.Services;
import com.galvatra.player.PlayerData;
import com.galvatra.progression.ProgressionMath;
import com.galvatra.stats.BattlePower;
import com.galvatra.stats.StatType;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The character workshop: stats with cap, passives, the four ability
 * slots (assigned from trained techniques), transformation progress with their
 * unlock requirements, and the client settings.
 */
public class CharacterScreen extends Screen {
    /**
     * Selects the section: 0 stats, 1 skills, 2 forms, 3 settings. Any other value gets only the
     * tab buttons and no section content, because neither switch has a case for it.
     */
    private int tab;

    /**
     * Runs the no-argument constructor first so the screen title is set, then picks the starting
     * tab before init runs.
     */
    public CharacterScreen(int tab) {
        this();
        this.tab = tab;
    }

    /**
     * Read again on every call rather than cached. With no client player it returns a fresh
     * PlayerData, so the screen can still build and draw.
     */
    private PlayerData data() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player == null ? new PlayerData() : Services.PLATFORM.playerData(mc.player);
    }

    public CharacterScreen() {
        super(Component.translatable("screen.galvatra.character"));
    }

    /**
     * Kept in a field so it survives rebuildWidgets. Slot buttons send it as it stands, so
     * clicking a slot before picking a skill sends the empty string.
     */
    private String selectedSkill = "";

    @Override
    protected void init() {
        // Left edge of a 340-pixel content column centred on the screen. For example, a width of
        // 480 gives 70, and the four 84-pixel tabs at an 86-pixel pitch end at 70 + 258 + 84 =
        // 412.
        int left = this.width / 2 - 170;
        String[] tabs = {"stats", "skills", "forms", "settings"};
        for (int i = 0; i < tabs.length; i++) {
            // Copied into a final local because the click lambda must capture a fixed value, not
            // the changing loop counter.
            final int index = i;
            Button button = TenkaichiButton.create(
                    Component.translatable("screen.galvatra.character.tab." + tabs[i]),
                    b -> {
                        tab = index;
                        rebuildWidgets();
                    })
                    .bounds(left + i * 86, 8, 84, 18).build();
            // The current tab's button is disabled and marked selected, so clicking it cannot
            // trigger a rebuild that changes nothing.
            button.active = tab != i;
            ((TenkaichiButton) button).selected = tab == i;
            addRenderableWidget(button);
        }

        PlayerData data = data();
        switch (tab) {
            case 0 -> {
                // Rows start at 44 and step 13, the same as the stat rows drawn in
                // extractRenderState. The y - 3 offset centres the 12-pixel button on each text
                // row.
                int y = 44;
                for (StatType stat : StatType.all()) {
                    // The plus button is always enabled. The drawn cost only turns gray when
                    // points fall short, and the server receives just the stat ordinal.
                    addRenderableWidget(TenkaichiButton.create(Component.literal("+"),
                                    b -> Services.NETWORK.sendToServer(new Packets.Action(
                                            ActionType.UPGRADE_STAT.ordinal(), stat.ordinal())))
                            .bounds(left + 300, y - 3, 20, 12).build());
                    y += 13;
                }
            }
            case 1 -> {
                int y = 50;
                for (String skill : data.skills()) {
                    // Ids with no registered technique get no button, and y advances only for
                    // buttons that are shown.
                    if (Techniques.get(skill) == null) continue;
                    Button sel = TenkaichiButton.create(Component.translatable(techniqueKey(skill)),
                                    b -> {
                                        selectedSkill = skill;
                                        rebuildWidgets();
                                    })
                            .bounds(left, y, 150, 18).build();
                    // The chosen skill's button is disabled as the visible marker of the current
                    // selection.
                    sel.active = !skill.equals(selectedSkill);
                    addRenderableWidget(sel);
                    y += 22;
                }
                for (int slot = 0; slot < PlayerData.SKILL_SLOTS; slot++) {
                    final int s = slot;
                    // An empty slot is labelled "-". A filled slot uses the technique's
                    // translation key, or the raw id when the technique is unknown.
                    String current = data.skillInSlot(slot);
                    Component label = Component.translatable(
                            "screen.galvatra.character.slot", slot + 1)
                            .append(": ")
                            .append(current.isEmpty() ? Component.literal("-")
                                    : Component.translatable(techniqueKey(current)));
                    addRenderableWidget(TenkaichiButton.create(label,
                                    b -> Services.NETWORK.sendToServer(
                                            new Packets.AssignSlot(s, selectedSkill)))
                            .bounds(left + 180, 50 + slot * 22, 160, 18).build());
                }
                // Technique shop: each purchase is sent to the server as an
                // action packet.
                int buyY = 156;
                // This offer sends the fixed index KaiokenSystem.SHOP_INDEX rather than a list
                // position.
                if (!data.hasSkill(KaiokenSystem.ABILITY)) {
                    Component kaioken = Component.translatable(
                            "screen.galvatra.character.buy_technique",
                            Component.translatable("technique.galvatra.kaioken"),
                            KaiokenSystem.PRICE, KaiokenSystem.BATTLE_POWER);
                    Button buyKaioken = TenkaichiButton.create(kaioken,
                                    b -> Services.NETWORK.sendToServer(
                                            new Packets.Action(ActionType.BUY_TECHNIQUE.ordinal(), KaiokenSystem.SHOP_INDEX)))
                            .bounds(left + 180, buyY, 160, 18).build();
                    // Enabled from ClientState.trainingPoints. The header text instead reads
                    // data.trainingPoints(), so the two figures come from separate sources.
                    buyKaioken.active = ClientState.trainingPoints >= KaiokenSystem.PRICE;
                    addRenderableWidget(buyKaioken);
                    buyY += 22;
                }
                // The packet sends i, the position in the full UNLOCKS list. Entries skipped for
                // race or ownership therefore do not shift the indices of later offers.
                for (int i = 0; i < Techniques.UNLOCKS.size(); i++) {
                    var unlock = Techniques.UNLOCKS.get(i);
                    if (!unlock.allows(data.race())) continue;
                    if (data.hasSkill(unlock.technique().id())) continue;
                    final int index = i;
                    Component label = Component.translatable(
                            "screen.galvatra.character.buy_technique",
                            Component.translatable(unlock.technique().translationKey()),
                            unlock.price(), unlock.battlePower());
                    Button buy = TenkaichiButton.create(label,
                                    b -> Services.NETWORK.sendToServer(
                                            new Packets.Action(ActionType.BUY_TECHNIQUE.ordinal(), index)))
                            .bounds(left + 180, buyY, 160, 18).build();
                    buy.active = ClientState.trainingPoints >= unlock.price();
                    addRenderableWidget(buy);
                    buyY += 22;
                }
            }
            case 2 -> {
                // Copied into a new list before indexing. The index sent with a trial is the
                // position in this chain, unlocked forms included.
                List<FormDefinition> chain =
                        new ArrayList<>(FormRegistry.chainFor(data.race(), true));
                for (int i = 0; i < chain.size(); i++) {
                    var form = chain.get(i);
                    if (data.hasUnlockedForm(form.id)) continue;
                    // Only forms whose unlock requirement is "trial" get a button. Other locked
                    // forms show their requirements text only.
                    if (!"trial".equals(form.requirements.unlock)) continue;
                    final int index = i;
                    Button trial = TenkaichiButton.create(
                                    Component.translatable("screen.galvatra.character.trial"),
                                    b -> {
                                        Services.NETWORK.sendToServer(new Packets.Action(
                                                ActionType.FORM_TRIAL.ordinal(), index));
                                        // The screen closes right after the trial request is sent.
                                        onClose();
                                    })
                            .bounds(left + 290, 47 + i * 38, 56, 14).build();
                    // Enabled only when formReady passes, which checks the same conditions that
                    // requirements() colours.
                    trial.active = formReady(data, form);
                    addRenderableWidget(trial);
                }
            }
            case 3 -> buildSettings(left);
        }
    }

    /**
     * Each button changes one field of the shared client config, saves it at once, then rebuilds
     * so its label shows the new value.
     */
    private void buildSettings(int left) {
        ClientConfig cfg = ConfigManager.client();
        int y = 50;
        addRenderableWidget(TenkaichiButton.create(Component.translatable(
                "screen.galvatra.settings.quality",
                Component.translatable("quality.galvatra."
                        + cfg.quality().name().toLowerCase(Locale.ROOT))), b -> {
            // Moves to the next enum constant and wraps around. With three qualities, ordinal 2
            // becomes (2 + 1) % 3 = 0, and the value is stored as the lowercase constant name.
            ClientConfig.Quality[] all = ClientConfig.Quality.values();
            cfg.graphicsQuality = all[(cfg.quality().ordinal() + 1)
                    % all.length].name().toLowerCase(Locale.ROOT);
            ConfigManager.saveClient();
            rebuildWidgets();
        }).bounds(left, y, 220, 20).build());
        y += 24;
        addRenderableWidget(TenkaichiButton.create(Component.translatable(
                "screen.galvatra.settings.cinematics",
                Component.translatable("cinematics.galvatra." + cfg.cinematics)), b -> {
            // Cycles full to short to off and back to full. Any unrecognised value becomes full.
            cfg.cinematics = switch (cfg.cinematics) {
                case "full" -> "short";
                case "short" -> "off";
                default -> "full";
            };
            ConfigManager.saveClient();
            rebuildWidgets();
        }).bounds(left, y, 220, 20).build());
        y += 24;
        addRenderableWidget(TenkaichiButton.create(Component.translatable(
                "screen.galvatra.settings.shake",
                Math.round(cfg.cameraShake * 100)), b -> {
            // Steps 0, 0.25, 0.5, 0.75, 1.0 and then back to 0; quarters are exact in float, so
            // 1.0 is reached exactly. The label shows Math.round(x * 100), for example 75 for
            // 0.75.
            cfg.cameraShake = cfg.cameraShake >= 1.0F ? 0.0F : cfg.cameraShake + 0.25F;
            ConfigManager.saveClient();
            rebuildWidgets();
        }).bounds(left, y, 220, 20).build());
        y += 24;
        addRenderableWidget(TenkaichiButton.create(Component.translatable(
                "screen.galvatra.settings.hitstop",
                Component.translatable(cfg.hitstop ? "options.on" : "options.off")), b -> {
            cfg.hitstop = !cfg.hitstop;
            ConfigManager.saveClient();
            rebuildWidgets();
        }).bounds(left, y, 220, 20).build());
        y += 24;
        addRenderableWidget(TenkaichiButton.create(Component.translatable(
                "screen.galvatra.settings.bp",
                Component.translatable(cfg.showBattlePower ? "options.on" : "options.off")), b -> {
            cfg.showBattlePower = !cfg.showBattlePower;
            ConfigManager.saveClient();
            rebuildWidgets();
        }).bounds(left, y, 220, 20).build());
    }

    /**
     * Fails when the parent is neither BASE nor unlocked, when base battle power is below the
     * threshold, or when any known stat is under its minimum. Stat ids that StatType.byId cannot
     * resolve are ignored, and an empty stat map passes.
     */
    private static boolean formReady(PlayerData data, FormDefinition form) {
        if (!FormRegistry.BASE.equals(form.parent) && !data.hasUnlockedForm(form.parent)) {
            return false;
        }
        if (BattlePower.base(data.stats(), ConfigManager.balance()) < form.requirements.battlePower) {
            return false;
        }
        for (var entry : form.requirements.stats.entrySet()) {
            StatType type = StatType.byId(entry.getKey());
            if (type != null && data.stat(type) < entry.getValue()) return false;
        }
        return true;
    }

    // Each requirement is its own part, colored by whether it is met.
    private void requirements(GuiGraphicsExtractor g, PlayerData data, FormDefinition form,
                              int x, int y) {
        // Opaque ARGB colours for met and unmet parts.
        int ok = 0xFF7CFFB0;
        int bad = 0xFFFF7A6A;
        NumberFormat fmt = NumberFormat.getIntegerInstance(Locale.ROOT);
        List<Component> parts = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        for (var entry : form.requirements.stats.entrySet()) {
            StatType type = StatType.byId(entry.getKey());
            // Unresolved stat ids are left out here as well, matching formReady.
            if (type == null) continue;
            parts.add(Component.translatable(type.translationKey())
                    .append(" " + data.stat(type) + "/" + entry.getValue()));
            colors.add(data.stat(type) >= entry.getValue() ? ok : bad);
        }
        // Base battle power from stats and balance, the same figure formReady compares against.
        // The header instead shows ClientState.battlePower.
        long bp = BattlePower.base(data.stats(), ConfigManager.balance());
        // A threshold of zero or less adds no battle power part.
        if (form.requirements.battlePower > 0) {
            parts.add(Component.translatable("screen.galvatra.character.req_bp",
                    fmt.format(bp), fmt.format(form.requirements.battlePower)));
            colors.add(bp >= form.requirements.battlePower ? ok : bad);
        }
        if (!FormRegistry.BASE.equals(form.parent)) {
            FormDefinition parent = FormRegistry.get(form.parent, true);
            parts.add(Component.translatable("screen.galvatra.character.req_parent",
                    Component.translatable(parent == null ? form.parent : parent.name)));
            colors.add(data.hasUnlockedForm(form.parent) ? ok : bad);
        }
        if ("trial".equals(form.requirements.unlock)) {
            parts.add(Component.translatable("screen.galvatra.character.req_trial"));
            // Neutral gray, because a trial cannot be checked here as met or unmet.
            colors.add(0xFFC8C8C8);
        }
        // The parts wrap into two rows, split at the halfway point.
        int cx = x;
        int cy = y;
        // Puts the first half, rounded up, on row one. For example, 5 parts give split 3, so parts
        // 0 to 2 go on the first row and 3 to 4 on the second. Math.max keeps split at 1 or more;
        // with no parts the loop never runs.
        int split = Math.max(1, (parts.size() + 1) / 2);
        for (int i = 0; i < parts.size(); i++) {
            // A new row starts at the split without a leading separator. Otherwise every part
            // after the first is preceded by " · ".
            if (i == split) {
                cx = x;
                cy += 10;
            } else if (i > 0) {
                g.text(font, " · ", cx, cy, 0xFF888888, true);
                cx += font.width(" · ");
            }
            g.text(font, parts.get(i), cx, cy, colors.get(i), true);
            cx += font.width(parts.get(i));
        }
    }

    /**
     * Falls back to the raw id, which then shows as an untranslated key.
     */
    private static String techniqueKey(String id) {
        Technique technique = Techniques.get(id);
        return technique == null ? id : technique.translationKey();
    }

    @Override
    public void tick() {
        super.tick();
        // On the skills tab, rebuilds whenever ClientState.clientTicks is a multiple of 10. This
        // refreshes slot labels, owned skills and buy-button states after server updates arrive,
        // while selectedSkill persists.
        if (tab == 1 && ClientState.clientTicks % 10 == 0) rebuildWidgets();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game from pausing while the screen is open.
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        TenkaichiUi.background(g, width, height);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        // The panel and divider are drawn before the superclass pass, so the widgets sit on top of
        // them. The text drawn afterward goes over both.
        TenkaichiUi.panel(g, width / 2 - 180, 2, 360, height - 6);
        TenkaichiUi.divider(g, width / 2 - 172, 41, 344);
        super.extractRenderState(g, mouseX, mouseY, partial);
        PlayerData data = data();
        int left = width / 2 - 170;

        g.text(font, Component.translatable(data.race().translationKey())
                        .append(" · ")
                        .append(Component.translatable("hud.galvatra.tp", data.trainingPoints())),
                left, 30, 0xFFFFD45A, true);
        g.text(font, "BP " + NumberFormat.getIntegerInstance(Locale.ROOT)
                .format(ClientState.battlePower), left + 230, 30, 0xFFFFD45A, true);

        switch (tab) {
            case 0 -> {
                int y = 44;
                // The cap comes from the POTENTIAL stat level and is drawn once below the stat
                // list.
                int cap = ProgressionMath.statCap(data.stat(StatType.POTENTIAL), ConfigManager.balance());
                for (StatType type : StatType.all()) {
                    int level = data.stat(type);
                    // POTENTIAL uses half the race affinity when its cost is computed. For
                    // example, an affinity of 1.2 gives 0.6, while every other stat uses the
                    // affinity unchanged.
                    double racial = data.race().affinity(type)
                            * (type == StatType.POTENTIAL ? 0.5 : 1.0);
                    long cost = ProgressionMath.statUpgradeCost(level, racial, ConfigManager.balance());
                    // Gray marks costs above the current training points. The matching plus button
                    // stays enabled regardless.
                    int color = data.trainingPoints() >= cost ? 0xFFFFFFFF : 0xFF888888;
                    g.text(font, Component.translatable(type.translationKey()),
                            left, y, 0xFFDDDDDD, true);
                    g.text(font, String.valueOf(level), left + 120, y, 0xFFFFFFFF, true);
                    float practice = data.practice(type);
                    // Draws the practice value as a 52-pixel green gauge beside the level.
                    TenkaichiUi.gauge(g, left + 150, y + 1, 52, 6,
                            practice, 0F, 0xFF7CFFB0);
                    g.text(font, Component.translatable(
                                    "screen.galvatra.character.cost", cost),
                            left + 210, y, color, true);
                    y += 13;
                }
                g.text(font, Component.translatable(
                                "screen.galvatra.character.cap", cap),
                        left, y + 2, 0xFFAAAAAA, true);
                StringBuilder passives = new StringBuilder();
                for (var passive : data.race().passives()) {
                    // Adds a comma before each name except the first, so the names read as a
                    // comma-separated list.
                    if (!passives.isEmpty()) passives.append(", ");
                    passives.append(Component.translatable("passive.galvatra."
                            + passive.name().toLowerCase(Locale.ROOT)).getString());
                }
                g.text(font, Component.translatable(
                                "screen.galvatra.character.passives", passives.toString()),
                        left, y + 13, 0xFFBFE6FF, true);
            }
            case 1 -> g.text(font,
                    Component.translatable("screen.galvatra.character.skills_hint"),
                    left, height - 24, 0xFFAAAAAA, true);
            case 2 -> {
                int y = 50;
                List<FormDefinition> chain =
                        new ArrayList<>(FormRegistry.chainFor(data.race(), true));
                // Shows the no-forms message when the chain is empty; the loop below then draws
                // nothing.
                if (chain.isEmpty()) {
                    g.text(font, Component.translatable(
                                    "screen.galvatra.character.no_forms"),
                            left, y, 0xFFAAAAAA, true);
                }
                for (FormDefinition form : chain) {
                    boolean unlocked = data.hasUnlockedForm(form.id);
                    int color = unlocked
                            ? 0xFF000000 | FormDefinition.parseColor(form.visual.auraColor, 0xFFFFFF)
                            : 0xFF777777;
                    g.text(font, Component.translatable(form.name)
                                    .append(" x" + (int) form.bpMultiplier),
                            left, y, color, true);
                    float mastery = data.mastery(form.id);
                    TenkaichiUi.gauge(g, left + 180, y + 1, 102, 7,
                            mastery, 0F, 0xFFFFE25A);
                    if (unlocked) {
                        g.text(font, Component.translatable(
                                        "screen.galvatra.character.unlocked"),
                                left + 10, y + 12, 0xFF7CFFB0, true);
                    } else {
                        // Locked forms list their requirements in up to two rows starting 12
                        // pixels below the name, within the 38-pixel row.
                        requirements(g, data, form, left + 10, y + 12);
                    }
                    y += 38;
                }
            }
            default -> { }
        }
    }
}
