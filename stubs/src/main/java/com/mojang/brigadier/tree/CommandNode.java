// Stand-in for Brigadier's CommandNode: only what DeepIn calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** A node of the command tree: a name, an optional command, a requirement and children. */
public abstract class CommandNode<S> {
    private final String name;
    private final Command<S> command;
    private final Predicate<S> requirement;
    private final List<CommandNode<S>> children = new ArrayList<>();

    protected CommandNode(String name, Command<S> command, Predicate<S> requirement) {
        this.name = name;
        this.command = command;
        this.requirement = requirement;
    }

    public String getName() {
        return name;
    }

    /** The command run when input ends here, or null. */
    public Command<S> getCommand() {
        return command;
    }

    /** Whether the node is visible to the source. */
    public boolean canUse(S source) {
        return requirement.test(source);
    }

    /** The children in the order they were added. */
    public List<CommandNode<S>> getChildren() {
        return children;
    }

    public void addChild(CommandNode<S> node) {
        // Unlike Brigadier, which merges a child into an existing one of the same name, this stub
        // appends a duplicate.
        children.add(node);
    }
}
