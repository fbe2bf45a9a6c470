// Stand-in for NeoForge 21.1's ModList: it answers from the set of loaded mod ids; the real loader provides it.
package net.neoforged.fml;

import java.util.HashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loadedModIds = new HashSet<>();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loadedModIds.contains(modId);
    }

    public Set<String> loadedModIds() {
        return loadedModIds;
    }
}
