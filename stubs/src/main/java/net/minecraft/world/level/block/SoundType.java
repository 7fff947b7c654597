// Stand-in for Minecraft's SoundType (stubs/): plain host code for running the mods.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType STONE = of("stone");
    public static final SoundType WOOD = of("wood");
    public static final SoundType GRASS = of("grass");
    public static final SoundType METAL = of("metal");
    public static final SoundType GLASS = of("glass");

    private final SoundEvent breakSound;
    private final SoundEvent placeSound;

    /**
     * Minecraft's also carries volume, pitch, step, hit and fall sounds; here only break and
     * place.
     */
    public SoundType(SoundEvent breakSound, SoundEvent placeSound) {
        this.breakSound = breakSound;
        this.placeSound = placeSound;
    }

    private static SoundType of(String name) {
        return new SoundType(new SoundEvent(ResourceLocation.withDefaultNamespace("block." + name + ".break")),
                new SoundEvent(ResourceLocation.withDefaultNamespace("block." + name + ".place")));
    }

    public SoundEvent getBreakSound() { return breakSound; }

    public SoundEvent getPlaceSound() { return placeSound; }
}
