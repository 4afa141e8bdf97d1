package vulture.module.base;

import android.os.Message;

/**
 * A part of the service that the ModuleContainer holds under its tag and hands the messages sent
 * to that tag.
 */
public interface Module {

    ModuleTag getModuleTag();

    /**
     * Called once by the container when the module is added, on the thread that adds it.
     */
    void setContainer(ModuleContainer container);

    void onMessage(ModuleTag from, Message msg);

    void destroy();
}
