/*
 * Returns a random UUID as 32 hex characters with the hyphens removed.
 */
package com.jalrovik.common.util;

import java.util.UUID;

public class UuidUtil {
    public static String randomUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
