// Stand-in for Minecraft's ResourceManager: lists and opens pack files; fromClasspath reads <assets|data>/<ns>/<path> from the classpath.
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;

public interface ResourceManager {
    /** Every file under <ns>/<path>/ (any namespace) whose identifier ("ns:path/...") passes the filter, sorted. */
    Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter);

    Optional<Resource> getResource(Identifier location);

    Set<String> getNamespaces();

    /** The files of one pack type found on the class loader's classpath (directories and jars). */
    static ResourceManager fromClasspath(PackType type, ClassLoader loader) {
        return new Classpath(type, loader);
    }

    final class Classpath implements ResourceManager {
        private final Map<Identifier, Resource> files = new TreeMap<>();

        Classpath(PackType type, ClassLoader loader) {
            String dir = type.getDirectory();
            Set<Path> roots = new LinkedHashSet<>();
            try {
                Enumeration<URL> urls = loader.getResources(dir);
                while (urls.hasMoreElements()) {
                    URL url = urls.nextElement();
                    if (url.getProtocol().equals("file")) roots.add(Paths.get(url.toURI()).getParent());
                    else if (url.getProtocol().equals("jar")) {
                        String spec = url.getPath();
                        roots.add(Paths.get(new URI(spec.substring(0, spec.indexOf("!/")))));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot list " + dir + " resources", e);
            }
            for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
                if (!entry.isEmpty()) roots.add(Paths.get(entry).toAbsolutePath());
            }
            for (Path root : roots) {
                if (Files.isDirectory(root)) scanDirectory(root, dir);
                else if (Files.isRegularFile(root) && root.toString().endsWith(".jar")) scanJar(root, dir);
            }
        }

        private void scanDirectory(Path root, String dir) {
            Path base = root.resolve(dir);
            if (!Files.isDirectory(base)) return;
            try (Stream<Path> walk = Files.walk(base)) {
                walk.filter(Files::isRegularFile).forEach(file -> {
                    String rel = base.relativize(file).toString().replace(File.separatorChar, '/');
                    try {
                        add(rel, root.getFileName() == null ? root.toString() : root.getFileName().toString(), file.toUri().toURL());
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                });
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        private void scanJar(Path jar, String dir) {
            try (JarFile file = new JarFile(jar.toFile())) {
                for (Enumeration<JarEntry> e = file.entries(); e.hasMoreElements(); ) {
                    JarEntry entry = e.nextElement();
                    if (entry.isDirectory() || !entry.getName().startsWith(dir + "/")) continue;
                    add(entry.getName().substring(dir.length() + 1), jar.getFileName().toString(),
                            new URL("jar:" + jar.toUri() + "!/" + entry.getName()));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        /** rel is "<ns>/<path>"; files that are not valid identifiers are skipped, the first pack wins. */
        private void add(String rel, String packId, URL url) {
            int slash = rel.indexOf('/');
            if (slash <= 0) return;
            Identifier id = Identifier.tryParse(rel.substring(0, slash) + ":" + rel.substring(slash + 1));
            if (id != null) files.putIfAbsent(id, new Resource(packId, url));
        }

        @Override
        public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
            Map<Identifier, Resource> out = new TreeMap<>();
            files.forEach((id, resource) -> {
                if (id.getPath().startsWith(path + "/") && filter.test(id)) out.put(id, resource);
            });
            return out;
        }

        @Override
        public Optional<Resource> getResource(Identifier location) { return Optional.ofNullable(files.get(location)); }

        @Override
        public Set<String> getNamespaces() {
            Set<String> out = new java.util.TreeSet<>();
            for (Identifier id : files.keySet()) out.add(id.getNamespace());
            return out;
        }
    }
}
