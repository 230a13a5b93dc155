// Stand-in: Fabric API's ServerTickEvents.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import java.util.function.Consumer;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public class ServerTickEvents {
  /**
   * A plain Consumer here, not Fabric's EndTick interface.
   */
  public static final Event<Consumer<MinecraftServer>> END_SERVER_TICK = new Event<>();
}
