// Stand-in for the old WeChat SDK com.tencent.mm.sdk (libammsdk, not served): a thin adapter over the served WeChat open SDK com.tencent.mm.opensdk.
package com.tencent.mm.sdk.openapi;

public class SendAuth {
    public static class Req extends com.tencent.mm.opensdk.modelmsg.SendAuth.Req {
    }
}
