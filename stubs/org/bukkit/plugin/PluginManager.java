// Stand-in for the Paper API's PluginManager: the loaded plug-ins by name, and events handed to each registered
// listener's @EventHandler methods that take the event's type.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
    public final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Listener> listeners = new ArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(listener);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    /**
     * Handlers run in registration order and a handler's exception is rethrown here, whereas Paper
     * orders them by EventPriority and only logs such exceptions.
     */
    public void callEvent(Object event) {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName() + " to " + method, e);
                    }
                }
            }
        }
    }
}
