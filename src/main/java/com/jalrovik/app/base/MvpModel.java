/*
 * Marker interface for model types; it declares no members.
 */
package com.jalrovik.app.base;

public interface MvpModel {
}
