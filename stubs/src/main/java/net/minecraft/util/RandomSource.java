// Stand-in for Minecraft's RandomSource (stubs/): plain host code for running the mods.
package net.minecraft.util;

import java.util.Random;

/**
 * Only the draw methods are declared here; unlike Minecraft's RandomSource, this stub has no
 * setSeed or fork methods.
 */
public interface RandomSource {
    static RandomSource create() { return create(new Random().nextLong()); }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            public int nextInt() { return random.nextInt(); }
            public int nextInt(int bound) { return random.nextInt(bound); }
            public long nextLong() { return random.nextLong(); }
            public float nextFloat() { return random.nextFloat(); }
            public double nextDouble() { return random.nextDouble(); }
            public boolean nextBoolean() { return random.nextBoolean(); }
            public double nextGaussian() { return random.nextGaussian(); }
        };
    }

    int nextInt();

    int nextInt(int bound);

    default int nextIntBetweenInclusive(int min, int max) { return min + nextInt(max - min + 1); }

    long nextLong();

    float nextFloat();

    double nextDouble();

    boolean nextBoolean();

    double nextGaussian();
}
