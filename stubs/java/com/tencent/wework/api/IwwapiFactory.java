// Stand-in for the WeCom (WeWork) share SDK com.tencent.wework.api (not on any registry): WeCom is never installed here.
package com.tencent.wework.api;

import com.tencent.wework.api.model.WWBaseMessage;

/** One shared IWWAPI for the app. */
public class IwwapiFactory {
    private static final IwwapiFactory INSTANCE = new IwwapiFactory();

    private final IWWAPI iwwapi = new IWWAPI() {
        @Override
        public boolean isWWAppInstalled() {
            return false;
        }

        @Override
        public boolean isWWAppSupportAPI() {
            return false;
        }

        @Override
        public boolean sendMessage(WWBaseMessage message) {
            return false;
        }
    };

    public static IwwapiFactory getInstance() {
        return INSTANCE;
    }

    public IWWAPI getIwwapi() {
        return iwwapi;
    }
}
