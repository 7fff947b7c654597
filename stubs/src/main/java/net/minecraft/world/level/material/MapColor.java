// Stand-in for Minecraft's MapColor (stubs/): plain host code for running the mods.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor WOOD = new MapColor(0x8F7748);
    public static final MapColor PLANT = new MapColor(0x007C00);
    public static final MapColor WATER = new MapColor(0x4040FF);
    public static final MapColor FIRE = new MapColor(0xFF0000);
    public static final MapColor METAL = new MapColor(0xA7A7A7);
    public static final MapColor EMERALD = new MapColor(0x00D93A);
    public static final MapColor DIAMOND = new MapColor(0x5CDBD5);

    /**
     * Only the color is kept; Minecraft's MapColor also has a numeric id.
     */
    public final int col;

    private MapColor(int col) { this.col = col; }
}
