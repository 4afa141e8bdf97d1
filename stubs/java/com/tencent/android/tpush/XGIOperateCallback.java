// Stand-in for the Tencent XG push SDK (xinge, not on Maven Central): no XG push service here.
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
