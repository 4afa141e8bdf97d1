package com.valvirex.shared.call;

/**
 * Privilege bits of a call uri (meeting room) as the server filters them.
 */
public class UriPrivilege {

    /**
     * The bit mask holding all the given privilege bits.
     */
    public static long getPrivilege(int... privileges) {
        long mask = 0;
        for (int privilege : privileges) {
            mask |= privilege;
        }
        return mask;
    }
}
