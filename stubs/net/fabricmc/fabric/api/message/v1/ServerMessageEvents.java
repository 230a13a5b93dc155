// Stand-in: Fabric API's ServerMessageEvents.
package net.fabricmc.fabric.api.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerMessageEvents {
  public static final Event<Event.Listener<SignedMessage, ServerPlayer, Object>> CHAT_MESSAGE = new Event<>();
  public static final Event<Event.Listener<MinecraftServer, Component, Boolean>> GAME_MESSAGE = new Event<>();

  /**
   * Holds only the message text, unlike Minecraft's full signed chat message.
   */
  public record SignedMessage(String signedContent) { }
}
