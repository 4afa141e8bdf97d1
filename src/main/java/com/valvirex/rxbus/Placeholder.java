/*
 * Declares an empty final class with no members.
 */
package com.valvirex.rxbus;

public final class Placeholder {
    // Empty.
}
