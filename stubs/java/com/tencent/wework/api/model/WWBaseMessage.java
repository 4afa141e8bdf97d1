// Stand-in for the WeCom (WeWork) share SDK com.tencent.wework.api (not on any registry): WeCom is never installed here.
package com.tencent.wework.api.model;

public abstract class WWBaseMessage {
}
