package vulture.module;

import android.log.L;
import android.os.Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import vulture.module.base.Module;
import vulture.module.base.ModuleContainer;
import vulture.module.base.ModuleTag;

/**
 * The service's module set. Messages are handed over synchronously on the sender's thread; each
 * module moves them onto its own handler.
 */
public class ModuleManager implements ModuleContainer {
    private static final String TAG = "ModuleManager";

    private final Map<ModuleTag, Module> modules = new ConcurrentHashMap<>();

    /**
     * Must run on the main thread: modules build their handlers in setContainer.
     */
    public void addModule(Module module) {
        modules.put(module.getModuleTag(), module);
        module.setContainer(this);
    }

    @Override
    public Module getModule(ModuleTag tag) {
        return modules.get(tag);
    }

    @Override
    public void sendMessage(ModuleTag from, ModuleTag to, Message msg) {
        Module module = modules.get(to);
        if (module == null) {
            L.w(TAG, "no module " + to + ", message " + msg.what + " from " + from + " dropped");
            return;
        }
        module.onMessage(from, msg);
    }

    /**
     * Each receiver gets its own copy, since a module queues the Message it is given and one
     * Message cannot be queued twice.
     */
    @Override
    public void broadcastMessage(ModuleTag from, Message msg) {
        for (Module module : modules.values()) {
            if (module.getModuleTag() != from) {
                module.onMessage(from, Message.obtain(msg));
            }
        }
    }

    public void destroy() {
        for (Module module : modules.values()) {
            module.destroy();
        }
        modules.clear();
    }
}
