package com.valvirex.shared;

/**
 * State of one video cell in a layout, as the engine reports it.
 */
public enum LayoutVideoState {
    kLayoutStateReceived,
    kLayoutStateAddother,
    kLayoutStateAddotherFailed;
}
