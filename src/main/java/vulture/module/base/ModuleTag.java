package vulture.module.base;

/**
 * Address of a module in the ModuleContainer: messages between modules are routed by it.
 */
public enum ModuleTag {
    ACTIVITY_PROXY_MODULE,
    AUDIO_MODULE,
    BUSINESS_MODULE,
    CALL_MODULE,
    COMMON_MODULE,
    FLOATING_WINDOW_MODULE,
    NETWORK_MODULE,
    PUSH_MODULE,
    SHARING_MODULE
}
