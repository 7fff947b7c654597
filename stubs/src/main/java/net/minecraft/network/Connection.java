// Stand-in for Minecraft's Connection (stubs/): plain host code for running the mods.
package net.minecraft.network;

/** The one in-process connection between the local client and the server. */
public class Connection {
}
