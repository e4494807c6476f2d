package com.galvatra.platform;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * The running loader's implementations of the platform interfaces. Each is found with
 * {@link ServiceLoader} from the loader's own {@code META-INF/services/com.galvatra.platform.*}
 * file, because the fields are read from static initialisers (ModSounds, ModParticles, ModItems)
 * before any loader entry point could set them.
 */
public final class Services {

    /** Loader facts, config directory, player data and block permissions. */
    public static final IPlatform PLATFORM = load(IPlatform.class);

    /** Packet sending. */
    public static final INetwork NETWORK = load(INetwork.class);

    /** Registry entries and the creative tab. */
    public static final IRegistration REGISTRY = load(IRegistration.class);

    private Services() {}

    /**
     * Exactly one implementation must be present: a build that ships none, or the files of both
     * loaders, fails here at once instead of later with a half-working loader.
     */
    private static <T> T load(Class<T> type) {
        Iterator<T> found = ServiceLoader.load(type, Services.class.getClassLoader()).iterator();
        if (!found.hasNext()) {
            throw new IllegalStateException("No implementation of " + type.getName() + " found in META-INF/services");
        }
        T service = found.next();
        if (found.hasNext()) {
            throw new IllegalStateException("More than one implementation of " + type.getName() + " found: "
                    + service.getClass().getName() + " and " + found.next().getClass().getName());
        }
        return service;
    }
}
