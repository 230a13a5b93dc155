// Stand-in: Fabric API's ServerLifecycleEvents.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import java.util.function.Consumer;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public class ServerLifecycleEvents {
  /**
   * Listeners are plain Consumers here, not Fabric's named callback interfaces.
   */
  public static final Event<Consumer<MinecraftServer>> SERVER_STARTED = new Event<>(), SERVER_STOPPING = new Event<>(), SERVER_STOPPED = new Event<>();
}
