// Stand-in: Fabric API's CommandRegistrationCallback.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.commands.CommandSourceStack;

public class CommandRegistrationCallback {
  /**
   * Listeners get the dispatcher plus two untyped arguments here, unlike Fabric's typed callback
   * interface.
   */
  public static final Event<Event.Listener<CommandDispatcher<CommandSourceStack>, Object, Object>> EVENT = new Event<>();
}
