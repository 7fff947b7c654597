// Stand-in for Brigadier's CommandContext (stubs/): plain host code for running the mods.
package com.mojang.brigadier.context;

public class CommandContext<S> {
    private final S source;

    public CommandContext(S source) {
        this.source = source;
    }

    public S getSource() {
        return source;
    }
}
