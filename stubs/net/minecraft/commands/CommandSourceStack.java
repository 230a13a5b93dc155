// Stand-in: Minecraft's CommandSourceStack, a player or null for the console.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public record CommandSourceStack(ServerPlayer getPlayer) {
  public void sendSystemMessage(Component message) {
    if (getPlayer == null) System.out.println(message.getString());
    else getPlayer.sendSystemMessage(message);
  }
}
