// Stand-in for the WeCom (WeWork) share SDK com.tencent.wework.api (not on any registry): WeCom is never installed here.
package com.tencent.wework.api.model;

/** The server's answer to the WeCom share-code request: data is the code image as a string. */
public class ShareCodeModel {
    private String data;

    public String getData() {
        return data;
    }
}
