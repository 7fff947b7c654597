// Stand-in for Minecraft's DimensionDataStorage (stubs/): plain host code for running the mods.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/** Saved data by name; a stop writes each as a tag, a restart reads them back through the factory. */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final CompoundTag saved;

    public DimensionDataStorage(CompoundTag saved) { this.saved = saved.copy(); }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            data = saved.contains(name)
                    ? factory.deserializer().apply(saved.getCompound(name).getCompound("data"), RegistryAccess.BUILT_IN)
                    : factory.constructor().get();
            cache.put(name, data);
        }
        return (T) data;
    }

    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        return cache.containsKey(name) || saved.contains(name) ? computeIfAbsent(factory, name) : null;
    }

    /** Writes each data marked dirty as a tag, keeping what was saved before for the rest. */
    public CompoundTag save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            CompoundTag wrapper = new CompoundTag();
            wrapper.put("data", data.save(new CompoundTag(), RegistryAccess.BUILT_IN));
            saved.put(name, wrapper);
            data.setDirty(false);
        });
        return saved.copy();
    }
}
