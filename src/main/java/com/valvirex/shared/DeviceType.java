package com.valvirex.shared;

/**
 * Kind of endpoint. getValue() is the number the server and the device records use; the name is the
 * part after '@' in a call uri ("value@TYPE").
 */
public enum DeviceType {
    SOFT(1),
    HARD(2),
    BRUCE(3),
    CONFNO(4),
    TVBOX(5),
    GROUP(6),
    H323(7),
    DESK(8),
    SHTL(9),
    NEMONO(10),
    PSTNGW(11),
    PSTN(12),
    PEOPLE(13),
    WECHAT(14),
    BROWSER(15);

    private final int value;

    DeviceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The type with this number; SOFT for an unknown number.
     */
    public static DeviceType valueOf(int value) {
        for (DeviceType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return SOFT;
    }

    /**
     * The type with this name, ignoring case; SOFT for an unknown or null name.
     */
    public static DeviceType nameOf(String name) {
        for (DeviceType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return SOFT;
    }

    public static boolean isBruce(int value) {
        return value == BRUCE.value;
    }

    public static boolean isTVBox(int value) {
        return value == TVBOX.value;
    }

    /**
     * Whether a type given by name (as the server's call url info gives it) is GROUP.
     */
    public static boolean isGroup(String name) {
        return GROUP.name().equalsIgnoreCase(name);
    }

    public static boolean isH323(int value) {
        return value == H323.value;
    }
}
