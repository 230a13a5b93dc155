// Stand-in: Minecraft's Commands.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.network.chat.Component;

public class Commands {
  public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

  public static CommandDispatcher.Node<CommandSourceStack> literal(String name) { return new CommandDispatcher.Node<>(name); }

  public void performPrefixedCommand(CommandSourceStack source, String command) {
    try {
      dispatcher.execute(command.replaceFirst("^/", ""), source);
    } catch (RuntimeException e) {
      // Sends e.toString(), where Minecraft sends a formatted command error instead.
      source.sendSystemMessage(Component.literal(e.toString()));
    }
  }
}
