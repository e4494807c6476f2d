package com.galvatra.example;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.LangMap;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The one short example that plays the host's part: it starts one loader's entry points, loads the
 * mod's data pack, starts the stand-in server and client, connects one player, then takes the
 * user's part a line at a time (see {@link #input}) and prints what the player would see.
 */
public final class Example {

    /** What one loader does at each point where the game calls into it. */
    interface Loader {
        /** Calls the mod's entry points, main then client, and the registrations that follow. */
        void start();

        /** The server exists: data pack reload listeners and commands. */
        void serverStarted(IntegratedServer server);

        void joined(ServerPlayer player);

        void respawned(ServerPlayer old, ServerPlayer fresh);

        void clientTick(Minecraft mc);

        void serverTick(IntegratedServer server);

        /** The vanilla HUD elements that drew in the last HUD frame (the loader skips those a mod hides). */
        List<Identifier> vanillaHudDrawn();

        /**
         * The client's resources load: model layers from the loader's registrations baked into the
         * model set, the entity renderers built with their layers, the particle providers made.
         */
        void buildRenderers(Minecraft mc);
    }

    private final PrintStream out;
    private final IntegratedServer server;
    private final Minecraft mc = Minecraft.getInstance();
    private final Loader loader;
    private ServerPlayer player;
    private Screen shownScreen;

    private Example(String loaderName, PrintStream out) {
        this.out = out;
        this.loader = switch (loaderName) {
            case "fabric" -> new FabricHost();
            case "neoforge" -> new NeoForgeHost();
            default -> throw new IllegalArgumentException("loader must be fabric or neoforge: " + loaderName);
        };
        loader.start();
        // The client's resources load: models baked, renderers built, particle providers made.
        loader.buildRenderers(mc);
        ClassLoader classes = Thread.currentThread().getContextClassLoader();
        ResourceManager.fromClasspath(PackType.CLIENT_RESOURCES, classes)
                .listResources("lang", id -> id.getPath().endsWith("/en_us.json"))
                .values().forEach(lang -> {
                    try (Reader reader = lang.openAsReader()) {
                        LangMap.load(reader);
                    } catch (IOException e) {
                        throw new java.io.UncheckedIOException(e);
                    }
                });
        ResourceManager data = ResourceManager.fromClasspath(PackType.SERVER_DATA, classes);
        Path gameDir = Path.of(System.getProperty("fabric.gameDir", System.getProperty("neoforge.gameDir", "run")));
        mc.gameDirectory = gameDir.toFile();
        server = new IntegratedServer(gameDir.resolve("world"), registries(data), data, 1L);
        loader.serverStarted(server);
        player = new ServerPlayer(server, server.overworld(), "Player", UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)));
        player.setPermissionLevel(4);
        server.getPlayerList().placeNewPlayer(player);
        mc.connect(server, player);
        loader.joined(player);
        tick(1);
    }

    /** Starts the given loader ("fabric" or "neoforge") with one player joined, printing to out. */
    public static Example start(String loader, PrintStream out) {
        return new Example(loader, out);
    }

    public static void main(String[] args) throws IOException {
        Example example = start(args.length > 0 ? args[0] : "fabric", System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // The game ends on quit, or when the mod stops the server or the client (as its test modes do).
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            example.input(line);
            if (!example.server.isRunning() || !example.mc.isRunning()) break;
        }
    }

    /** The data-driven registries: vanilla damage types plus every data/<ns>/damage_type/*.json, with their tags. */
    private static RegistryAccess registries(ResourceManager data) {
        MappedRegistry<DamageType> damageTypes = new MappedRegistry<>(Registries.DAMAGE_TYPE);
        DamageTypes.bootstrap(damageTypes);
        data.listResources("damage_type", id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            JsonObject json = read(resource);
            String path = file.getPath().substring("damage_type/".length(), file.getPath().length() - ".json".length());
            Registry.register(damageTypes, ResourceKey.create(Registries.DAMAGE_TYPE, file.withPath(path)),
                    new DamageType(json.get("message_id").getAsString(), json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0f));
        });
        data.listResources("tags/damage_type", id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            String path = file.getPath().substring("tags/damage_type/".length(), file.getPath().length() - ".json".length());
            TagKey<DamageType> tag = TagKey.create(Registries.DAMAGE_TYPE, file.withPath(path));
            read(resource).getAsJsonArray("values").forEach(value ->
                    damageTypes.get(Identifier.parse(value.getAsString())).ifPresent(type -> type.bindTags(List.of(tag))));
        });
        return RegistryAccess.of(List.of(damageTypes));
    }

    private static JsonObject read(Resource resource) {
        try (Reader reader = resource.openAsReader()) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public ServerPlayer player() {
        return player;
    }

    public IntegratedServer server() {
        return server;
    }

    /**
     * One line of the user's part:
     * <ul>
     * <li>{@code /command ...} runs a chat command as the player;</li>
     * <li>{@code tick [n]} lets n game ticks pass (default 1);</li>
     * <li>{@code press <key> [n]} holds a key for n ticks (default 1): a mod key by its name
     * ({@code charge}, {@code skill_1}, ...) or a vanilla one ({@code forward}, {@code attack},
     * {@code use}, {@code sprint}, {@code jump}, ...), or a keyboard key by its character ({@code ,});
     * {@code escape} closes the open screen; keys held together are joined by {@code +} ({@code press sprint+forward 20});</li>
     * <li>{@code click <text>} clicks the open screen's button whose text starts with it
     * ({@code click #n <text>}: the n-th such button);</li>
     * <li>{@code screen} and {@code hud} print the open screen or the HUD (with a line per vanilla
     * HUD element that drew);</li>
     * <li>{@code frame} runs one world frame and prints what each renderer drew;</li>
     * <li>{@code use} uses the held item; {@code interact <entity type>} right-clicks the nearest
     * entity of that type.</li>
     * </ul>
     */
    public void input(String line) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) return;
        out.println("> " + line);
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "tick" -> tick(rest.isEmpty() ? 1 : Integer.parseInt(rest));
            case "press" -> press(rest);
            case "click" -> click(rest);
            case "screen" -> print(mc.extractScreen(), "no screen is open");
            case "hud" -> {
                print(mc.extractHud(), "no HUD");
                loader.vanillaHudDrawn().forEach(id -> out.println("  [vanilla] " + id));
            }
            case "frame" -> frame();
            case "use" -> use();
            case "interact" -> interact(rest);
            default -> {
                if (!line.startsWith("/")) {
                    out.println("unknown input: " + line);
                    return;
                }
                server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
                tick(1);
            }
        }
    }

    /** Lets n game ticks pass: the client's, then the server's, then what the player sees. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            loader.clientTick(mc);
            server.tickServer(() -> false);
            loader.serverTick(server);
            if (player.isDeadOrDying() && player.deathTime >= 20) respawn();
            show();
        }
    }

    /** The death screen's respawn: the server replaces the player by a new one. */
    private void respawn() {
        show();
        out.println("[respawn]");
        ServerPlayer old = player;
        player = server.getPlayerList().respawn(old, false);
        loader.respawned(old, player);
    }

    private void press(String args) {
        String[] words = args.split("\\s+");
        // Several keys held together are joined by '+' (e.g. sprint+forward).
        String[] names = words[0].length() > 1 ? words[0].split("\\+") : new String[] {words[0]};
        int[] codes = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            KeyMapping key = KeyMapping.get("key.galvatra." + names[i]);
            if (key == null) key = KeyMapping.get("key." + names[i]);
            // A single printable character is that keyboard key (GLFW codes them by their ASCII value).
            codes[i] = key != null ? key.getKey() : names[i].length() == 1 ? Character.toUpperCase(names[i].charAt(0))
                    : names[i].equals("escape") ? org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE : Integer.MIN_VALUE;
            if (codes[i] == Integer.MIN_VALUE) {
                out.println("unknown key: " + names[i]);
                return;
            }
        }
        for (int code : codes) mc.pressKey(code, true);
        tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
        for (int code : codes) mc.pressKey(code, false);
        tick(1);
    }

    private void click(String text) {
        // "#n text" picks the n-th of the buttons whose text starts with it (rows of "<" and ">").
        int skip = 0;
        if (text.matches("#\\d+ .+")) {
            skip = Integer.parseInt(text.substring(1, text.indexOf(' '))) - 1;
            text = text.substring(text.indexOf(' ') + 1);
        }
        Screen screen = mc.gui.screen();
        if (screen != null) {
            for (var child : screen.children()) {
                if (child instanceof AbstractWidget widget && widget.visible
                        && widget.getMessage().getString().toLowerCase(Locale.ROOT).startsWith(text.toLowerCase(Locale.ROOT))
                        && skip-- == 0) {
                    // A greyed-out button takes no click.
                    if (!widget.active) out.println("button inactive: " + widget.getMessage().getString());
                    mc.click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
                    // A request goes to the server, and its answer reaches the client a tick later.
                    tick(2);
                    return;
                }
            }
        }
        out.println("no button: " + text);
    }

    /** A spawn egg is used on the block the player looks at; anything else is used, then finished after its use time. */
    private void use() {
        ItemStack stack = player.getMainHandItem();
        if (stack.getItem() instanceof SpawnEggItem) {
            Vec3 eye = player.getEyePosition();
            BlockPos below = BlockPos.containing(eye.add(player.getLookAngle().scale(3))).below();
            while (player.level().getBlockState(below).isAir() && below.getY() > player.level().getMinY()) below = below.below();
            stack.getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(below), Direction.UP, below, false)));
            tick(1);
            return;
        }
        stack.use(player.level(), player, InteractionHand.MAIN_HAND);
        tick(Math.max(1, stack.getUseDuration(player)));
        player.setItemInHand(InteractionHand.MAIN_HAND, stack.finishUsingItem(player.level(), player));
        tick(1);
    }

    private void interact(String typeId) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(typeId));
        List<Entity> near = new ArrayList<>(player.level().getEntities((Entity) null,
                player.getBoundingBox().inflate(16), e -> e.getType() == type && e != player));
        near.sort(Comparator.comparingDouble(player::distanceToSqr));
        if (near.isEmpty()) {
            out.println("no " + typeId + " nearby");
            return;
        }
        player.interactOn(near.getFirst(), InteractionHand.MAIN_HAND);
        tick(1);
    }

    /** Prints what reached the player since the last look: chat, overlay, titles and a newly opened screen. */
    private void show() {
        for (ServerPlayer.Message message : player.drainMessages()) {
            out.println((message.overlay() ? "[overlay] " : "[chat] ") + message.text().getString());
        }
        if (player.connection != null) {
            for (Packet<?> packet : player.connection.drainSent()) out.println("[title] " + packet);
        }
        Screen screen = mc.gui.screen();
        if (screen != shownScreen) {
            shownScreen = screen;
            out.println("[screen] " + (screen == null ? "closed" : screen.getClass().getSimpleName()));
        }
    }

    /**
     * One world frame: each entity near the camera goes through its registered renderer (the local
     * player only while the camera is detached), then the first-person hands; nothing is drawn, each
     * submit is counted. Live particles (made by the particle providers) are counted.
     */
    private void frame() {
        float partial = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        Camera camera = mc.gameRenderer.mainCamera();
        camera.alignWithEntity(partial);
        CameraRenderState view = new CameraRenderState();
        view.initialized = true;
        view.pos = camera.position();
        EntityRenderDispatcher dispatcher = mc.getEntityRenderDispatcher();
        for (Entity entity : mc.level.entitiesForRendering()) {
            if (entity == mc.player && !camera.isDetached()) continue;
            EntityRenderer<?, ?> renderer = dispatcher.getRenderer(entity);
            if (renderer != null && !dispatcher.shouldRender(entity, view.pos.x, view.pos.y, view.pos.z)) continue;
            String what = entity.getType() + " " + (renderer == null ? "(no renderer)" : renderer.getClass().getSimpleName());
            if (renderer instanceof LivingEntityRenderer<?, ?, ?> living) {
                what += " " + living.layers().stream().map(layer -> layer.getClass().getSimpleName()).toList();
            }
            drawn(what, collector -> dispatcher.submitFrame(List.of(entity), view, partial, collector));
        }
        if (!camera.isDetached()) {
            drawn("hands", collector -> mc.gameRenderer.itemInHandRenderer.renderHandsWithItems(partial, new PoseStack(), collector, mc.player, 0xF000F0));
        }
        out.println("  particles: " + mc.particleEngine.particles().size());
    }

    /** Runs one submit and prints what it drew; an error is printed, not thrown. */
    private void drawn(String what, Consumer<SubmitNodeCollector> submit) {
        SubmitNodeCollector collector = new SubmitNodeCollector();
        String failure = null;
        try {
            submit.accept(collector);
        } catch (RuntimeException | AssertionError e) {
            failure = failure(e);
        }
        StringBuilder line = new StringBuilder("  ").append(what).append(": ").append(collector.vertexCount()).append(" vertices");
        for (SubmitNodeCollector.Node node : collector.nodes()) {
            line.append(" | ").append(node.renderType().name()).append(' ').append(node.vertices());
        }
        out.println(line);
        if (failure != null) out.println("    " + failure);
    }

    /**
     * An error while rendering. One thrown by a mixin accessor's body (which only the Mixin runtime
     * replaces, and none runs here) names that mixin and the renderer part that called it.
     */
    private static String failure(Throwable error) {
        StackTraceElement[] trace = error.getStackTrace();
        for (int i = 0; i + 1 < trace.length; i++) {
            if (!trace[i].getClassName().startsWith("com.galvatra.mixin.")) continue;
            // The mod method that called the accessor, and the renderer part that called that method.
            String path = name(trace[i + 1]);
            for (int j = i + 2; j < trace.length; j++) {
                if (trace[j].getClassName().startsWith("com.galvatra.") && !trace[j].getClassName().equals(trace[i + 1].getClassName())) {
                    path = name(trace[j]) + " -> " + path;
                    break;
                }
            }
            String mixin = trace[i].getClassName();
            return path + " rests on mixin " + mixin.substring(mixin.lastIndexOf('.') + 1) + " (mixins are not applied here)";
        }
        return "error: " + error;
    }

    private static String name(StackTraceElement frame) {
        return frame.getClassName().substring(frame.getClassName().lastIndexOf('.') + 1) + "." + frame.getMethodName();
    }

    private void print(GuiGraphicsExtractor frame, String none) {
        if (frame == null) {
            out.println(none);
            return;
        }
        frame.lines().forEach(line -> out.println("  " + line));
        if (frame.entityCount() > 0) drawn("gui entities " + frame.entityCount(), frame::renderEntities);
    }
}
