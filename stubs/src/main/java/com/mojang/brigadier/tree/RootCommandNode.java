// Stand-in for Brigadier's RootCommandNode: only what DeepIn calls.
package com.mojang.brigadier.tree;

/** The nameless top of the tree; registered commands are its children. */
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super("", null, source -> true);
    }
}
