// Stand-in for Minecraft's numeric NBT tags (stubs/): plain host code for running the mods.
package net.minecraft.nbt;

/** One class for byte, int, long, float and double tags; the id says which. */
public class NumericTag implements Tag {
    private final byte id;
    private final Number value;

    NumericTag(byte id, Number value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public byte getId() { return id; }

    @Override
    public Tag copy() { return this; }

    public int getAsInt() { return value.intValue(); }

    public long getAsLong() { return value.longValue(); }

    public float getAsFloat() { return value.floatValue(); }

    public double getAsDouble() { return value.doubleValue(); }

    public byte getAsByte() { return value.byteValue(); }

    @Override
    public boolean equals(Object o) { return o instanceof NumericTag n && n.id == id && n.value.equals(value); }

    @Override
    public int hashCode() { return value.hashCode(); }

    @Override
    public String toString() { return value.toString(); }
}
