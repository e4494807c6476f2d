// Stand-in for Minecraft's Minecraft (the client): plain working replacement for the members this mod uses.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The game client, one per process. A host makes it with {@link #getInstance()}, joins it to the
 * integrated server with {@link #connect}, then per client tick calls {@link #tick()} (between the
 * loaders' start- and end-of-tick events), presses keys with {@link #pressKey}, clicks the open
 * screen with {@link #click}, and reads frames from {@link #extractHud()} / {@link #extractScreen()}.
 */
public class Minecraft {
    private static Minecraft instance;

    public File gameDirectory = new File(".");
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final GameRenderer gameRenderer = new GameRenderer(new Camera(), new RenderTarget(1280, 720));
    public final ParticleEngine particleEngine = new ParticleEngine();
    private final TextureManager textureManager = new TextureManager();
    private final EntityModelSet entityModels = EntityModelSet.vanilla();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final DeltaTracker.Timer deltaTracker = new DeltaTracker.Timer();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    public LocalPlayer player;
    public ClientLevel level;
    private IntegratedServer singleplayerServer;
    private ClientPacketListener connection;
    private boolean running = true;
    /** Ticks of holding attack on one block before it breaks, and the block being broken. */
    private static final int DESTROY_TICKS = 10;
    private BlockPos destroyPos;
    private int destroyTicks;
    /** Mouse position in GUI coordinates (-1: outside the window). */
    public double mouseX = -1;
    public double mouseY = -1;

    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public IntegratedServer getSingleplayerServer() { return singleplayerServer; }
    /** The connection while in a world (the handler of the loaders' disconnect events), else null. */
    public ClientPacketListener getConnection() { return connection; }
    public TextureManager getTextureManager() { return textureManager; }
    public EntityModelSet getEntityModels() { return entityModels; }
    /** Renderers are built by the host after the loaders registered them ({@code createRenderers(getEntityModels())}). */
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public DeltaTracker getDeltaTracker() { return deltaTracker; }

    /** Runs a task on the next client tick. */
    public void execute(Runnable task) { tasks.add(task); }

    public void stop() { running = false; }

    public boolean isRunning() { return running; }

    // ---- joining ----

    /** Joins the server as this player: a client level showing the player's level, and a local player linked to it. */
    public void connect(IntegratedServer server, ServerPlayer serverPlayer) {
        this.singleplayerServer = server;
        if (connection == null) this.connection = new ClientPacketListener(this);
        this.level = new ClientLevel(serverPlayer.level());
        this.player = new LocalPlayer(this, level, serverPlayer);
        level.addPlayer(player);
        particleEngine.setLevel(level);
    }

    /** Leaves the world: closes the screen and forgets the player and level. */
    public void disconnect() {
        gui.setScreen(null);
        player = null;
        level = null;
        singleplayerServer = null;
        connection = null;
        particleEngine.setLevel(null);
    }

    // ---- ticking ----

    /**
     * One client tick: the queued tasks (see {@link #runAllTasks}), the open screen's tick (or
     * attacks and the perspective key), then the local player's movement, then breaking the block
     * attacked, then the particles.
     */
    public void tick() {
        runTasks();
        if (player == null) return;
        Screen screen = gui.screen();
        if (screen != null) screen.tick();
        else startAttacks();
        while (options.keyTogglePerspective.consumeClick()) options.setCameraType(options.getCameraType().cycle());
        player.tick();
        continueAttack(screen == null && options.keyAttack.isDown());
        particleEngine.tick();
    }

    /** Each attack click (no screen open) swings, and hits the entity under the crosshair on the server. */
    private void startAttacks() {
        while (options.keyAttack.consumeClick()) {
            player.swing(InteractionHand.MAIN_HAND);
            Entity target = crosshairEntity();
            if (target != null) player.serverPlayer().attack(target);
        }
    }

    /** The nearest pickable entity the look ray meets within the entity interaction range, unless a block is nearer. */
    private Entity crosshairEntity() {
        Vec3 eye = player.getEyePosition();
        double range = player.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE);
        Vec3 end = eye.add(player.getViewVector(1f).scale(range));
        HitResult block = level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        double best = block.getType() == HitResult.Type.MISS ? range * range : eye.distanceToSqr(block.getLocation());
        Entity found = null;
        for (Entity e : level.getEntities(player, player.getBoundingBox().expandTowards(end.subtract(eye)).inflate(1.0),
                e -> e.isPickable() && !e.isSpectator())) {
            var hit = e.getBoundingBox().clip(eye, end);
            if (hit.isPresent() && eye.distanceToSqr(hit.get()) < best) {
                best = eye.distanceToSqr(hit.get());
                found = e;
            }
        }
        return found;
    }

    /**
     * Holding attack on the block the player looks at (within its block interaction range) breaks it
     * after {@link #DESTROY_TICKS} ticks: the server player's game mode then decides, as the
     * finished-breaking packet would ask it.
     */
    private void continueAttack(boolean down) {
        BlockHitResult hit = null;
        if (down) {
            Vec3 eye = player.getEyePosition();
            Vec3 to = eye.add(player.getViewVector(1f).scale(player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE)));
            hit = level.clip(new ClipContext(eye, to, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        }
        if (hit == null || hit.getType() != HitResult.Type.BLOCK) {
            destroyPos = null;
            return;
        }
        if (!hit.getBlockPos().equals(destroyPos)) {
            destroyPos = hit.getBlockPos();
            destroyTicks = 0;
        }
        if (++destroyTicks >= DESTROY_TICKS) {
            player.serverPlayer().gameMode.destroyBlock(destroyPos);
            destroyPos = null;
        }
    }

    /**
     * A new local player when the server respawned the player (a new ServerPlayer) and the level
     * switch when the server moved the player to another dimension come first, as their packets
     * reach the client before what the server sent after them; then the queued tasks.
     */
    private void runTasks() {
        if (player != null) {
            ServerPlayer current = singleplayerServer == null ? null
                    : singleplayerServer.getPlayerList().getPlayer(player.getUUID());
            if (current != null && current != player.serverPlayer()) {
                connect(singleplayerServer, current);
            }
            ServerLevel serverLevel = player.serverPlayer().level();
            if (level == null || level.serverLevel() != serverLevel) {
                level = new ClientLevel(serverLevel);
                level.addPlayer(player);
                player.setLevel(level);
                particleEngine.setLevel(level);
            }
        }
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /** The game runs the queued tasks (client-thread packet handlers) before each tick, so before the loaders' start-of-tick events. */
    public void runAllTasks() { runTasks(); }

    // ---- input ----

    /**
     * Presses or releases a key by code (a mapping's {@link KeyMapping#getKey()}, or a raw GLFW
     * code such as comma or escape). With a screen open the screen gets the key event and the
     * mappings are only released; otherwise the mappings with that code are pressed or released.
     */
    public void pressKey(int key, boolean down) {
        Screen screen = gui.screen();
        if (screen != null) {
            KeyEvent event = new KeyEvent(key, 0, 0);
            if (down) screen.keyPressed(event);
            else screen.keyReleased(event);
        }
        for (KeyMapping mapping : KeyMapping.all()) {
            if (mapping.getKey() == key && (screen == null || !down)) mapping.setDown(down);
        }
    }

    /** A left click (press and release) at GUI coordinates on the open screen; false if nothing took it. */
    public boolean click(double x, double y) {
        Screen screen = gui.screen();
        if (screen == null) return false;
        mouseX = x;
        mouseY = y;
        MouseButtonEvent event = new MouseButtonEvent(x, y, 0);
        boolean taken = screen.mouseClicked(event, false);
        Screen now = gui.screen();
        if (now != null) now.mouseReleased(event);
        return taken;
    }

    // ---- frames ----

    /** Draws the HUD (camera placed first, for the lock-on reticle); its recorded text is the HUD's. */
    public GuiGraphicsExtractor extractHud() {
        gameRenderer.mainCamera().alignWithEntity(deltaTracker.getGameTimeDeltaPartialTick(false));
        return gui.extractHud(deltaTracker);
    }

    /** Draws the open screen, or returns null when none is open. */
    public GuiGraphicsExtractor extractScreen() {
        return gui.extractScreen(deltaTracker, (int) mouseX, (int) mouseY);
    }
}
