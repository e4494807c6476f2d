/*
 * Fires NeoForge's mod construction and events for the Example host. start reads each mod id from
 * every neoforge.mods.toml on the classpath and finds its @Mod class by scanning class-file bytes
 * for the annotation's descriptor. It builds each such class with one shared mod bus, then posts
 * the registration events on that bus in a fixed order. The events for GUI layers, layer
 * definitions, renderers and particle providers are kept in fields, so what mods add to them
 * during start is read later by buildRenderers and by the HUD layer. Game-time events go on
 * NeoForge.EVENT_BUS at the points where Example calls.
 */
package com.galvatra.example;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.PlayerModelType;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * NeoForge's part: the {@code @Mod} class of each mod id in neoforge.mods.toml, built with a mod
 * bus, then the registration events in NeoForge's order, and the game events where they fire.
 */
final class NeoForgeHost implements Example.Loader {
    private static final String MOD_DESCRIPTOR = "Lnet/neoforged/fml/common/Mod;";

    private final IEventBus modBus = BusBuilder.builder().build();
    /**
     * These event objects outlive their post: mods fill them during start, buildRenderers reads
     * three of them, and the HUD layer renders through guiLayers.
     */
    private final RegisterGuiLayersEvent guiLayers = new RegisterGuiLayersEvent();
    private final EntityRenderersEvent.RegisterLayerDefinitions layerDefinitions = new EntityRenderersEvent.RegisterLayerDefinitions();
    private final EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
    private final RegisterParticleProvidersEvent particleProviders = new RegisterParticleProvidersEvent();
    /**
     * Empty until the first HUD render replaces it, so vanillaHudDrawn returns an empty list
     * before any HUD frame.
     */
    private List<Identifier> vanillaHudDrawn = List.of();

    @Override
    public void start() {
        // Mods are built in the order their ids were found; modClass throws for an id with no @Mod
        // class, which ends start at that id.
        for (String modId : modIds()) {
            Class<?> main = modClass(modId);
            try {
                // The class needs a public constructor taking (IEventBus, ModContainer); otherwise
                // the exception below wraps the reflective failure.
                main.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, new ModContainer(modId, modBus));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct " + main, e);
            }
        }
        // Registration events go out only after every mod is constructed, so every listener a
        // constructor adds to the bus receives them.
        modBus.post(new RegisterEvent());
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterClientPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent());
        // These four are posted from the fields rather than as fresh objects, so the filled
        // instances stay readable afterwards.
        modBus.post(layerDefinitions);
        modBus.post(renderers);
        modBus.post(particleProviders);
        modBus.post(guiLayers);
        // Each HUD render keeps only the ids in the minecraft namespace from what the layers drew;
        // for example [minecraft:hotbar, othermod:bar] becomes [minecraft:hotbar].
        Minecraft.getInstance().gui.layers.put(Identifier.withDefaultNamespace("hud"), (graphics, delta) ->
                vanillaHudDrawn = guiLayers.render(graphics, delta).stream().filter(id -> id.getNamespace().equals("minecraft")).toList());
    }

    @Override
    public void serverStarted(IntegratedServer server) {
        // post hands back the same event, so the listeners that handlers added are read from it
        // and each is reloaded once against the server's resource manager.
        AddServerReloadListenersEvent reload = NeoForge.EVENT_BUS.post(new AddServerReloadListenersEvent());
        reload.getListeners().values().forEach(listener -> listener.reload(server.getResourceManager()));
        // Command listeners register into the live server's dispatcher.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
    }

    @Override
    public void joined(ServerPlayer player) {
        // Negotiation runs on the player's connection before any login listener is told about the
        // player.
        NetworkRegistry.negotiate(player.connection);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        // The datapack-sync event names this joining player only.
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(player.getServer().getPlayerList(), player));
    }

    @Override
    public void respawned(ServerPlayer old, ServerPlayer fresh) {
        // Attachments are copied before Clone is posted, so Clone listeners find them on the fresh
        // player. Clone is flagged as a death and the respawn event as not a return from the End.
        AttachmentHolder.copy(old, fresh, true);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, true));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, false));
    }

    @Override
    public void clientTick(Minecraft mc) {
        // Queued tasks run first, then Pre and Post bracket the vanilla client tick.
        mc.runAllTasks();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        mc.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    @Override
    public void serverTick(IntegratedServer server) {
        // Only the Post server-tick event fires, after Example's tickServer.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
    }

    @Override
    public List<Identifier> vanillaHudDrawn() {
        return vanillaHudDrawn;
    }

    /** Model layers and renderers from the registration events, then AddLayers with the player renderers. */
    @Override
    public void buildRenderers(Minecraft mc) {
        EntityModelSet models = mc.getEntityModels();
        // Layer definitions must be in the model set before createRenderers needs them.
        layerDefinitions.getLayers().forEach(models::register);
        EntityRenderDispatcher dispatcher = mc.getEntityRenderDispatcher();
        // Renderer factories are registered before createRenderers builds them.
        renderers.getRenderers().forEach(dispatcher::register);
        dispatcher.createRenderers(models);
        // AddLayers expects the player renderers keyed by model type; they are fetched after
        // createRenderers, so they exist by then.
        Map<PlayerModelType, AvatarRenderer<?>> skins = new EnumMap<>(PlayerModelType.class);
        skins.put(PlayerModelType.WIDE, dispatcher.getPlayerRenderer("wide"));
        skins.put(PlayerModelType.SLIM, dispatcher.getPlayerRenderer("slim"));
        // AddLayers goes out on the mod bus only after every renderer is built, since listeners
        // add layers to existing renderers.
        modBus.post(new EntityRenderersEvent.AddLayers(skins, models));
        particleProviders.getProviders().forEach((type, factory) -> particles(mc.particleEngine, type, factory));
    }

    @SuppressWarnings("unchecked")
    private static <T extends ParticleOptions> void particles(ParticleEngine engine, ParticleType<T> type,
            Function<SpriteSet, ? extends ParticleProvider<?>> factory) {
        // The cast to ParticleProvider<T> is unchecked because the event stores factories under
        // wildcards.
        engine.registerSpriteSet(type, sprites -> (ParticleProvider<T>) factory.apply(sprites));
    }

    /** The modId of every [[mods]] entry of each META-INF/neoforge.mods.toml on the classpath. */
    private static List<String> modIds() {
        List<String> ids = new ArrayList<>();
        // Matches a "[[mods]]" line, then as few following lines as possible that don't start with
        // '[', then a modId line, and captures the quoted id. The skipped lines cannot start with
        // '[', so a match never runs into the next table; for example,
        // "[[mods]]\nversion=\"1\"\nmodId=\"abc\"\n" yields abc.
        Pattern modId = Pattern.compile("(?m)^\\[\\[mods]]\\s*\\n(?:[^\\[].*\\n)*?\\s*modId\\s*=\\s*\"([^\"]+)\"");
        try {
            // getResources returns one URL per classpath root that holds the file, so each mod's
            // toml adds its own ids.
            Enumeration<URL> tomls = Thread.currentThread().getContextClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) {
                try (InputStream in = tomls.nextElement().openStream()) {
                    // find repeats, so a file with several [[mods]] tables contributes every id.
                    Matcher m = modId.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    while (m.find()) ids.add(m.group(1));
                }
            }
        } catch (IOException e) {
            // A failure to read any toml stops startup.
            throw new UncheckedIOException(e);
        }
        return ids;
    }

    /** Scans the classpath for the class annotated {@code @Mod(modId)}, as NeoForge's loader does. */
    private static Class<?> modClass(String modId) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // The whole classpath is scanned again for each mod id.
        for (String name : annotatedClassNames()) {
            try {
                // initialize is false, so static initializers don't run; a class that fails to
                // load or link is skipped.
                Class<?> type = Class.forName(name, false, loader);
                Mod mod = type.getAnnotation(Mod.class);
                // The first class whose @Mod value equals the id wins, in scan order.
                if (mod != null && mod.value().equals(modId)) return type;
            } catch (ClassNotFoundException | LinkageError ignored) {
                // not loadable here: not a mod class
            }
        }
        throw new IllegalStateException("No @Mod class for " + modId);
    }

    private static List<String> annotatedClassNames() {
        List<String> names = new ArrayList<>();
        // Roots come from java.class.path plus any URL class loader's URLs. A root in both lists
        // is scanned twice, which only makes modClass try the same name twice.
        List<String> entries = new ArrayList<>(List.of(System.getProperty("java.class.path").split(java.io.File.pathSeparator)));
        if (Thread.currentThread().getContextClassLoader() instanceof URLClassLoader urls) {
            for (URL url : urls.getURLs()) entries.add(url.getPath());
        }
        for (String entry : entries) {
            Path root = Paths.get(entry);
            try {
                if (Files.isDirectory(root)) {
                    try (Stream<Path> files = Files.walk(root)) {
                        // The cast to Iterable lets the stream feed a for loop inside the
                        // try-with-resources block that closes the directory walk.
                        for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                            // The class name is derived from the file's path relative to the root.
                            if (mentionsMod(Files.readAllBytes(file))) names.add(className(root.relativize(file).toString()));
                        }
                    }
                } else if (entry.endsWith(".jar") && Files.isRegularFile(root)) {
                    try (JarFile jar = new JarFile(root.toFile())) {
                        for (JarEntry e : java.util.Collections.list(jar.entries())) {
                            if (!e.getName().endsWith(".class")) continue;
                            try (InputStream in = jar.getInputStream(e)) {
                                // Jar entry names are already relative to the jar's root.
                                if (mentionsMod(in.readAllBytes())) names.add(className(e.getName()));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return names;
    }

    private static boolean mentionsMod(byte[] classFile) {
        // ISO-8859-1 maps every byte to exactly one char, so the ASCII descriptor can be searched
        // in binary data. A hit marks any class that mentions the type, not only annotated ones,
        // so modClass confirms it with getAnnotation.
        return new String(classFile, StandardCharsets.ISO_8859_1).contains(MOD_DESCRIPTOR);
    }

    private static String className(String path) {
        // Backslashes become slashes first, then slashes become dots, and ".class" is cut off; for
        // example "com\x\Main.class" becomes "com.x.Main". Each replacement swaps one char for
        // one, so the original length still gives the right cut.
        return path.replace('\\', '/').replace('/', '.').substring(0, path.length() - ".class".length());
    }
}
