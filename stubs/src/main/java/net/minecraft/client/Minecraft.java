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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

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
     * One client tick: queued tasks, a new local player when the server respawned the player (a
     * new ServerPlayer), the level switch when the server moved the player to another dimension,
     * the open screen's tick, then the local player's movement.
     */
    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        if (player == null) return;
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
        Screen screen = gui.screen();
        if (screen != null) screen.tick();
        player.tick();
    }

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
