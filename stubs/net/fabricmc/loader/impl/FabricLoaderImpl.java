// Stand-in for Fabric Loader's FabricLoaderImpl: the loader instance; the start registers the loaded mods here.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    /** System property naming the config directory; "config" (relative to the working directory) when unset. */
    public static final String CONFIG_DIR_PROPERTY = "opcore.configDir";

    /** Loaded mod id → its version string. */
    private final Map<String, String> mods = new ConcurrentHashMap<>();

    private FabricLoaderImpl() {}

    /** Marks a mod as loaded with the given version (a second call replaces the version). */
    public void addMod(String id, String version) {
        mods.put(id, version);
    }

    public void removeMod(String id) {
        mods.remove(id);
    }

    @Override
    public Path getConfigDir() {
        // Fabric Loader takes the config directory as the game directory's config folder, not from
        // a system property or the working directory.
        Path dir = Path.of(System.getProperty(CONFIG_DIR_PROPERTY, "config")).toAbsolutePath().normalize();
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not create the config directory " + dir, e);
        }
        return dir;
    }

    @Override
    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        String version = mods.get(id);
        if (version == null) return Optional.empty();
        Version v = () -> version;
        ModMetadata meta = () -> v;
        return Optional.of(() -> meta);
    }
}
