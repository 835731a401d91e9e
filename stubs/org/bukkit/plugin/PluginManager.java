package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the Bukkit API: hands each event to the listeners' @EventHandler methods that
 * take its type.
 */
public class PluginManager {
	private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
	
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getDeclaredMethods()) {
			if (method.isAnnotationPresent(EventHandler.class)) {
				// Anonymous listener classes are not public.
				method.setAccessible(true);
				handlers.add(new SimpleEntry<>(listener, method));
			}
		}
	}
	
	public void callEvent(Object event) {
		for (Map.Entry<Listener, Method> handler : handlers) {
			if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
				try {
					handler.getValue().invoke(handler.getKey(), event);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e);
				}
			}
		}
	}
}
