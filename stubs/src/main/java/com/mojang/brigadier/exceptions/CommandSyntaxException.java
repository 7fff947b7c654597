// Stand-in for Brigadier's CommandSyntaxException (stubs/): plain host code for running the mods.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
