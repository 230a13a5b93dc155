// Stand-in: Fabric API's ServerPlayConnectionEvents.
package net.fabricmc.fabric.api.networking.v1;

import java.util.function.BiConsumer;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerPlayConnectionEvents {
  public static final Event<Event.Listener<Handler, Object, MinecraftServer>> JOIN = new Event<>();
  public static final Event<BiConsumer<Handler, MinecraftServer>> DISCONNECT = new Event<>();

  /**
   * Carries only the player, unlike the game's network handler that Fabric passes.
   */
  public static class Handler {
    public final ServerPlayer player;

    public Handler(ServerPlayer player) { this.player = player; }
  }
}
