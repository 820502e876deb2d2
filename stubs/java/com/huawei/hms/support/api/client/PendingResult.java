// Stand-in for Huawei HMS 2.x's PendingResult: the result of a call to HMS Core, handed to a
// ResultCallback when it arrives.
package com.huawei.hms.support.api.client;

public abstract class PendingResult<R> {
    public abstract void setResultCallback(ResultCallback<R> callback);
}
