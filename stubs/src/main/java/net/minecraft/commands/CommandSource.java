// Stand-in for Minecraft's CommandSource (stubs/): plain host code for running the mods.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Whoever a command answers: the console or a player. */
@FunctionalInterface
public interface CommandSource {
    void sendSystemMessage(Component message);
}
