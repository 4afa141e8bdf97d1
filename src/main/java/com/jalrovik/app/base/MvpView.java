/*
 * Marker interface for view types; it declares no members.
 */
package com.jalrovik.app.base;

public interface MvpView {
}
