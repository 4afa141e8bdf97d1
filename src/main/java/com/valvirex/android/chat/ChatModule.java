/*
 * Empty MvpModel implementation for chat; it holds no state or behaviour.
 */
package com.valvirex.android.chat;

import com.jalrovik.app.base.MvpModel;

public class ChatModule implements MvpModel {

}
