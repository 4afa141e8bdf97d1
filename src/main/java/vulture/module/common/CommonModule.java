package vulture.module.common;

import android.content.Context;
import android.os.Message;

import vulture.module.base.Module;
import vulture.module.base.ModuleContainer;
import vulture.module.base.ModuleTag;

/**
 * The service's common module, registered under its own tag. No module sends to it, so the
 * messages it gets are the container's broadcasts, which it has no use for.
 */
public class CommonModule implements Module {

    private Context context;
    private ModuleContainer container;

    public CommonModule(Context context) {
        this.context = context;
    }

    @Override
    public ModuleTag getModuleTag() {
        return ModuleTag.COMMON_MODULE;
    }

    @Override
    public void setContainer(ModuleContainer container) {
        this.container = container;
    }

    @Override
    public void onMessage(ModuleTag from, Message msg) {
    }

    @Override
    public void destroy() {
    }
}
