// Stand-in for Brigadier's ArgumentBuilder: only what DeepIn calls.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Collects a node's command, requirement and children; children are built in build(). */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    Command<S> command;
    Predicate<S> requirement = source -> true;

    /** This builder as its concrete type, so that chained calls keep it. */
    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> argument) {
        // Unlike Brigadier, which builds the child here, this stub only stores the builder and
        // builds it in build(), so later changes to that builder still show.
        arguments.add(argument);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    /** Hides the node from sources for which the predicate is false. */
    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    // Builds the children and adds them to the given node, in order.
    void addChildrenTo(CommandNode<S> node) {
        for (ArgumentBuilder<S, ?> argument : arguments) {
            node.addChild(argument.build());
        }
    }

    public abstract CommandNode<S> build();
}
