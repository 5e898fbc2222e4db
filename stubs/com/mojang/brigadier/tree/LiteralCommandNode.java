// Stand-in for brigadier's LiteralCommandNode: a word, its command and the words that may follow it.
package com.mojang.brigadier.tree;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.Command;

public class LiteralCommandNode<S> {
    private final String literal;
    private final Command<S> command;
    private final Map<String, LiteralCommandNode<S>> children = new LinkedHashMap<>();

    public LiteralCommandNode(String literal, Command<S> command) {
        this.literal = literal;
        this.command = command;
    }

    public Command<S> getCommand() {
        return command;
    }

    public LiteralCommandNode<S> getChild(String name) {
        return children.get(name);
    }

    /**
     * A child with the same word is replaced outright; brigadier instead merges the new node's
     * command and children into the existing child.
     */
    public void addChild(LiteralCommandNode<S> node) {
        children.put(node.literal, node);
    }
}
