// Stand-in: Minecraft's ServerPlayer, with an offline-mode UUID.
package net.minecraft.server.level;

import java.util.UUID;
import net.minecraft.network.chat.Component;

public class ServerPlayer {
  final String name;
  public int permissionLevel;

  public ServerPlayer(String name) { this.name = name; }

  public Component getName() { return Component.literal(name); }

  public UUID getUUID() { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()); }

  public boolean hasPermissions(int level) { return permissionLevel >= level; }

  /**
   * Every death reads "NAME died", where Minecraft's combat tracker words the message by its
   * cause.
   */
  public CombatTracker getCombatTracker() { return () -> Component.literal(name + " died"); }

  public void sendSystemMessage(Component message) { System.out.println("[to " + name + "] " + message.getString()); }

  public interface CombatTracker { Component getDeathMessage(); }
}
