// Stand-in for Minecraft's StateDefinition (stubs/): plain host code for running the mods.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/** The properties of a block and its states, one shared instance per combination of values. */
public class StateDefinition<O, S> {
    private final Block owner;
    private final List<Property<?>> properties;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new LinkedHashMap<>();

    StateDefinition(Block owner, List<Property<?>> properties) {
        this.owner = owner;
        this.properties = List.copyOf(properties);
    }

    public Collection<Property<?>> getProperties() { return properties; }

    public Property<?> getProperty(String name) {
        return properties.stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    @SuppressWarnings("unchecked")
    public S any() {
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : properties) values.put(p, p.getPossibleValues().iterator().next());
        return (S) state(values);
    }

    BlockState state(Map<Property<?>, Comparable<?>> values) {
        // States are made the first time they are asked for, whereas Minecraft builds every
        // combination of values when the definition is created.
        return states.computeIfAbsent(Map.copyOf(values), v -> new BlockState(owner, this, new LinkedHashMap<>(values)));
    }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) { this.owner = owner; }

        public Builder<O, S> add(Property<?>... added) {
            for (Property<?> p : added) if (!properties.contains(p)) properties.add(p);
            return this;
        }

        public StateDefinition<O, S> create() { return new StateDefinition<>((Block) owner, properties); }
    }
}
