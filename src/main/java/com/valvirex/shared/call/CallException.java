package com.valvirex.shared.call;

/**
 * Errors the engine reports for a call, by constant name; getName() is that name.
 */
public enum CallException {
    exception_ExceedMaxCalls,
    EXCEPTION_CALL_EXIST,
    exception_CallNotExist,
    exception_HostUnknown,
    exception_ConfigError,
    EXCEPTION_ALLOCATE_PORT,
    EXCEPTION_PARAM_ERROR,
    EXCEPTION_TEL_NO_ZONE,
    EXCEPTION_TEL_INPUT_ILLEGAL,
    exception_NetworkDisconnect,
    EXCEPTION_SIGNAL_TIMEOUT;

    public String getName() {
        return name();
    }
}
