// Stand-in for Minecraft's LongArrayTag (stubs/): plain host code for running the mods.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.List;

public final class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) { this.data = data.clone(); }

    public LongArrayTag(List<Long> data) { this(data.stream().mapToLong(Long::longValue).toArray()); }

    public long[] getAsLongArray() { return data; }

    public int size() { return data.length; }

    @Override
    public byte getId() { return TAG_LONG_ARRAY; }

    @Override
    public Tag copy() { return new LongArrayTag(data); }

    @Override
    public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(t.data, data); }

    @Override
    public int hashCode() { return Arrays.hashCode(data); }

    /**
     * Prints [1, 2] rather than Minecraft's SNBT form [L;1L,2L].
     */
    @Override
    public String toString() { return Arrays.toString(data); }
}
