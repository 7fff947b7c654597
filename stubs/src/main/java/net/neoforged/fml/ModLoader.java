// Stand-in for FML's mod loading (stubs/): plain host code for running the mods.
package net.neoforged.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.BlockTags;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Loads every mod on the class path as FML does: each META-INF/neoforge.mods.toml names mods; each
 * gets its own mod bus, its @Mod class is constructed, its @EventBusSubscriber classes are
 * registered, then the registration events are posted. Loading happens once per JVM.
 */
public final class ModLoader {
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static List<LoadedMod> mods;

    private ModLoader() {
    }

    /** A loaded mod: its id, its @Mod instance (null if it has none), its bus, and what it registered. */
    public record LoadedMod(String modId, Object instance, IEventBus modBus, List<String> registered) {
    }

    public static synchronized List<LoadedMod> load() {
        if (mods != null) return mods;
        bootstrapVanilla();
        List<LoadedMod> loaded = new ArrayList<>();
        try {
            Enumeration<URL> tomls = ModLoader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) {
                URL toml = tomls.nextElement();
                List<String> classes = classNames(toml);
                String text;
                try (var in = toml.openStream()) {
                    text = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
                }
                for (String modId : modIds(text)) loaded.add(construct(modId, classes));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        mods = Collections.unmodifiableList(loaded);
        for (Registry<?> registry : BuiltInRegistries.all()) postToMods(new RegisterEvent(registry));
        RegisterCapabilitiesEvent capabilities = new RegisterCapabilitiesEvent();
        capabilities.registerBlockEntity(Capabilities.ItemHandler.BLOCK, BlockEntityType.CHEST,
                (ChestBlockEntity chest, net.minecraft.core.Direction side) -> chest.getItemHandler());
        postToMods(capabilities);
        postToMods(new net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent());
        buildCreativeTabs();
        postToMods(new net.neoforged.neoforge.client.event.EntityRenderersEvent.RegisterRenderers());
        for (LoadedMod mod : mods) {
            for (Registry<?> registry : BuiltInRegistries.all())
                for (ResourceLocation id : registry.keySet())
                    if (id.getNamespace().equals(mod.modId())) mod.registered().add(registry.key().location().getPath() + " " + id);
        }
        return mods;
    }

    /** The mod ids a mods.toml declares: the modId of each [[mods]] table (dependency tables are skipped). */
    public static List<String> modIds(String toml) {
        List<String> ids = new ArrayList<>();
        for (String table : toml.split("\\[\\[")) {
            Matcher m = MOD_ID.matcher(table);
            if (table.startsWith("mods]]") && m.find()) ids.add(m.group(1));
        }
        return ids;
    }

    /** Posts the event on every mod's bus, in loading order. */
    public static void postToMods(Event event) {
        for (LoadedMod mod : mods) mod.modBus().post(event);
    }

    private static void bootstrapVanilla() {
        // Reading one field of each class runs its static registration.
        Objects.requireNonNull(Blocks.AIR);
        Objects.requireNonNull(Fluids.EMPTY);
        Objects.requireNonNull(Items.AIR);
        Objects.requireNonNull(BlockEntityType.CHEST);
        Objects.requireNonNull(CreativeModeTabs.BUILDING_BLOCKS);
        Objects.requireNonNull(BlockTags.LOGS);
        Objects.requireNonNull(com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock.TYPE);
        Objects.requireNonNull(com.simibubi.create.content.equipment.wrench.WrenchItem.WRENCH);
        Objects.requireNonNull(dev.simulated_team.simulated.index.SimBlocks.PORTABLE_ENGINE);
    }

    private static void buildCreativeTabs() {
        for (ResourceLocation id : List.copyOf(BuiltInRegistries.CREATIVE_MODE_TAB.keySet())) {
            CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id);
            tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
            postToMods(new BuildCreativeModeTabContentsEvent(tab, tabKey(id)));
        }
    }

    /** The key of a tab: the vanilla constants for vanilla tabs, so that mods may compare them with ==. */
    private static ResourceKey<CreativeModeTab> tabKey(ResourceLocation id) {
        for (ResourceKey<CreativeModeTab> key : List.of(CreativeModeTabs.BUILDING_BLOCKS, CreativeModeTabs.FUNCTIONAL_BLOCKS,
                CreativeModeTabs.TOOLS_AND_UTILITIES))
            if (key.location().equals(id)) return key;
        return ResourceKey.create(Registries.CREATIVE_MODE_TAB, id);
    }

    private static LoadedMod construct(String modId, List<String> classNames) {
        IEventBus modBus = BusBuilder.builder().build();
        Object instance = null;
        ClassLoader loader = ModLoader.class.getClassLoader();
        List<Class<?>> subscribers = new ArrayList<>();
        try {
            for (String name : classNames) {
                Class<?> cls = Class.forName(name, false, loader);
                Mod mod = cls.getAnnotation(Mod.class);
                // The dist of @Mod is ignored here, so the mod class is built whatever side is
                // running; FML skips a @Mod whose dist leaves out the current side.
                if (mod != null && mod.value().equals(modId)) instance = newMod(cls, modBus);
                EventBusSubscriber sub = cls.getAnnotation(EventBusSubscriber.class);
                // The Dist list in the subscriber's value is ignored, so client-only subscribers
                // are registered too; FML registers a subscriber only when its value includes the
                // running side.
                if (sub != null && (sub.modid().isEmpty() || sub.modid().equals(modId))) subscribers.add(cls);
            }
            for (Class<?> cls : subscribers) {
                EventBusSubscriber sub = cls.getAnnotation(EventBusSubscriber.class);
                (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(cls);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to load mod " + modId, e);
        }
        return new LoadedMod(modId, instance, modBus, new ArrayList<>());
    }

    /**
     * Only a constructor taking exactly one IEventBus, or else a no-argument one, is used; FML
     * also lets the constructor take a ModContainer and a Dist, in any order.
     */
    private static Object newMod(Class<?> cls, IEventBus modBus) throws ReflectiveOperationException {
        for (Constructor<?> c : cls.getDeclaredConstructors()) {
            c.setAccessible(true);
            if (c.getParameterCount() == 1 && c.getParameterTypes()[0] == IEventBus.class) return c.newInstance(modBus);
        }
        Constructor<?> c = cls.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    /** The classes beside the toml: its folder or jar, walked for .class files. */
    private static List<String> classNames(URL toml) throws IOException {
        List<String> out = new ArrayList<>();
        if ("jar".equals(toml.getProtocol())) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class") && !n.contains("module-info"))
                        .forEach(n -> out.add(n.substring(0, n.length() - 6).replace('/', '.')));
            }
            return out;
        }
        try {
            Path root = Paths.get(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
                    String rel = root.relativize(p).toString();
                    out.add(rel.substring(0, rel.length() - 6).replace(java.io.File.separatorChar, '.'));
                });
            }
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        return out;
    }
}
