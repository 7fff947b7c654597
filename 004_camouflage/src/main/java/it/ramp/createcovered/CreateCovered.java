/*
 * Marks the NeoForge mod entry class and holds its mod id.
 */
package it.ramp.createcovered;

import net.neoforged.fml.common.Mod;

@Mod(CreateCovered.MOD_ID)
public class CreateCovered {
    public static final String MOD_ID = "createcovered";
}
