// Stand-in: Brigadier, for commands of literal words.
package com.mojang.brigadier;

import java.util.*;

public class CommandDispatcher<S> {
  final Node<S> root = new Node<>("");

  public void register(Node<S> command) {
    root.then(command);
  }

  public int execute(String input, S source) {
    Node<S> node = root;
    for (String word : input.trim().split(" +")) node = node == null ? null : node.children.get(word);
    // An unknown or incomplete command throws IllegalArgumentException here, unlike Brigadier,
    // which throws its checked CommandSyntaxException.
    if (node == null || node.command == null) throw new IllegalArgumentException("Unknown command: " + input);
    return node.command.run(() -> source);
  }

  public interface Command<S> { int run(Context<S> context); }

  public interface Context<S> { S getSource(); }

  public static class Node<S> {
    final String name;
    final Map<String, Node<S>> children = new HashMap<>();
    Command<S> command;

    public Node(String name) { this.name = name; }

    public Node<S> then(Node<S> child) {
      children.put(child.name, child);
      return this;
    }

    public Node<S> executes(Command<S> command) {
      this.command = command;
      return this;
    }
  }
}
