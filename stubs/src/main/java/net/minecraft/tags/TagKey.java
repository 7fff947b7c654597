// Stand-in for Minecraft's TagKey (stubs/): plain host code for running the mods.
package net.minecraft.tags;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A named tag; the host keeps each tag's members here instead of in data packs. */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<TagKey<?>, Set<Object>> MEMBERS = new HashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /** Host helper: puts the values in this tag. */
    @SafeVarargs
    public final TagKey<T> bind(T... values) {
        Set<Object> set = MEMBERS.computeIfAbsent(this, k -> new HashSet<>());
        for (T v : values) set.add(v);
        return this;
    }

    public boolean contains(T value) { return MEMBERS.getOrDefault(this, Set.of()).contains(value); }
}
