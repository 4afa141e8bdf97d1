package vulture.module.base;

import android.os.Message;

/**
 * Holds the modules and routes messages between them by tag.
 */
public interface ModuleContainer {

    Module getModule(ModuleTag tag);

    /**
     * Hands msg to the module registered under to; dropped when there is none.
     */
    void sendMessage(ModuleTag from, ModuleTag to, Message msg);

    /**
     * Hands a copy of msg to every module but the sender.
     */
    void broadcastMessage(ModuleTag from, Message msg);
}
