// Stand-in for Minecraft's LocalPlayer: plain working replacement for the members this mod uses.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * The client's own player: a separate entity from its {@link ServerPlayer} (same id and UUID),
 * moved on the client from the movement keys, as the game does. Each {@link #tick()} it first
 * takes what the server decided (a teleport, a velocity the server set, gravity on/off, game
 * mode), then moves, then reports its position, rotation, motion and ground state to the
 * server player, like a movement packet. Health, attributes, food, equipment and inventory are
 * the server player's (the game syncs them to the client).
 */
public class LocalPlayer extends net.minecraft.world.entity.player.Player {
    private final Minecraft minecraft;
    private final ServerPlayer serverPlayer;
    private Vec3 lastSentPos;
    private float lastSentYRot;
    private float lastSentXRot;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getGameProfileName());
        this.minecraft = minecraft;
        this.serverPlayer = serverPlayer;
        setId(serverPlayer.getId());
        setUUID(serverPlayer.getUUID());
        snapTo(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(), serverPlayer.getYRot(), serverPlayer.getXRot());
        setYHeadRot(serverPlayer.getYHeadRot());
        refreshDimensions();
        pullFromServer();
        report();
    }

    /** The server's player this client player plays. */
    public ServerPlayer serverPlayer() { return serverPlayer; }

    @Override
    public ClientLevel level() { return (ClientLevel) super.level(); }

    @Override
    public boolean isLocalPlayer() { return true; }

    public PlayerSkin getSkin() { return DefaultPlayerSkin.getDefaultSkin(); }

    // ---- ticking ----

    @Override
    public void tick() {
        pullFromServer();
        super.tick();
        report();
    }

    @Override
    public void aiStep() {
        applyInput();
        super.aiStep();
    }

    /** Movement input from the keys (none while a screen is open). */
    protected void applyInput() {
        Options o = minecraft.options;
        boolean free = minecraft.gui.screen() == null;
        zza = free ? (o.keyUp.isDown() ? 1 : 0) - (o.keyDown.isDown() ? 1 : 0) : 0;
        xxa = free ? (o.keyLeft.isDown() ? 1 : 0) - (o.keyRight.isDown() ? 1 : 0) : 0;
        setJumping(free && o.keyJump.isDown());
        setShiftKeyDown(free && o.keyShift.isDown());
        if (isShiftKeyDown()) {
            zza *= 0.3f;
            xxa *= 0.3f;
        }
        setSprinting(zza > 0 && !isShiftKeyDown() && (isSprinting() || (free && o.keySprint.isDown())));
    }

    /** Takes the server's decisions: teleports (the server player was placed anew), a set velocity, gravity, game mode. */
    private void pullFromServer() {
        ServerPlayer sp = serverPlayer;
        Vec3 at = sp.position();
        // A placement (teleport, snap) leaves old position = position, or differs from what was reported before the
        // server ticked; plain server-side motion from the reported spot is not a placement.
        boolean placedBefore = lastSentPos != null && (sp.xo != lastSentPos.x || sp.yo != lastSentPos.y || sp.zo != lastSentPos.z);
        boolean placedAfter = sp.xo == sp.getX() && sp.yo == sp.getY() && sp.zo == sp.getZ() && !at.equals(lastSentPos);
        if (lastSentPos != null && (placedBefore || placedAfter)) {
            snapTo(at.x, at.y, at.z, getYRot(), getXRot());
            resetFallDistance();
        }
        if (sp.getYRot() != lastSentYRot || sp.getXRot() != lastSentXRot) {
            setYRot(sp.getYRot());
            setXRot(sp.getXRot());
            setYHeadRot(sp.getYHeadRot());
        }
        if (sp.syncVelocity) {
            setDeltaMovement(sp.getDeltaMovement());
            sp.syncVelocity = false;
        }
        setNoGravity(sp.isNoGravity());
        setGameModeFlags(sp.isCreative(), sp.isSpectator());
    }

    /** Reports this tick's movement to the server player (as a movement packet would). */
    private void report() {
        ServerPlayer sp = serverPlayer;
        sp.snapTo(getX(), getY(), getZ(), getYRot(), getXRot());
        sp.setYHeadRot(yHeadRot);
        sp.setYBodyRot(yBodyRot);
        sp.setDeltaMovement(getDeltaMovement());
        sp.setOnGround(onGround());
        sp.setSprinting(isSprinting());
        sp.setShiftKeyDown(isShiftKeyDown());
        lastSentPos = sp.position();
        lastSentYRot = sp.getYRot();
        lastSentXRot = sp.getXRot();
    }

    // ---- state the server owns ----

    @Override
    public float getHealth() { return serverPlayer == null ? super.getHealth() : serverPlayer.getHealth(); }

    @Override
    public float getMaxHealth() { return serverPlayer == null ? super.getMaxHealth() : serverPlayer.getMaxHealth(); }

    @Override
    public int getArmorValue() { return serverPlayer == null ? super.getArmorValue() : serverPlayer.getArmorValue(); }

    @Override
    public float getScale() { return serverPlayer == null ? super.getScale() : serverPlayer.getScale(); }

    @Override
    protected double getDefaultGravity() { return getAttributeValue(Attributes.GRAVITY); }

    @Override
    public AttributeMap getAttributes() { return serverPlayer == null ? super.getAttributes() : serverPlayer.getAttributes(); }

    @Override
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return serverPlayer == null ? super.getAttribute(attribute) : serverPlayer.getAttribute(attribute);
    }

    @Override
    public double getAttributeValue(Holder<Attribute> attribute) {
        return serverPlayer == null ? super.getAttributeValue(attribute) : serverPlayer.getAttributeValue(attribute);
    }

    @Override
    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        return serverPlayer == null ? super.getAttributeBaseValue(attribute) : serverPlayer.getAttributeBaseValue(attribute);
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return serverPlayer == null ? super.getItemBySlot(slot) : serverPlayer.getItemBySlot(slot);
    }

    @Override
    public Inventory getInventory() { return serverPlayer == null ? super.getInventory() : serverPlayer.getInventory(); }

    @Override
    public FoodData getFoodData() { return serverPlayer == null ? super.getFoodData() : serverPlayer.getFoodData(); }
}
