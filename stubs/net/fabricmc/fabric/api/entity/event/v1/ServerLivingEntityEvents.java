// Stand-in: Fabric API's ServerLivingEntityEvents.
package net.fabricmc.fabric.api.entity.event.v1;

import java.util.function.BiConsumer;
import net.fabricmc.fabric.api.event.Event;

public class ServerLivingEntityEvents {
  /**
   * Listener arguments are untyped here; Fabric passes entity and damage source.
   */
  public static final Event<BiConsumer<Object, Object>> AFTER_DEATH = new Event<>();
}
