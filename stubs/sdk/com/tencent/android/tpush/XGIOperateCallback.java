// Stand-in for the XG push SDK (com.tencent.android.tpush): the result callback of a push operation.
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
