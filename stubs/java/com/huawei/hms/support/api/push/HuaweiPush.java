// Stand-in for Huawei HMS 2.x push's HuaweiPush: PUSH_API for building a HuaweiApiClient and
// HuaweiPushApi.getToken. A token can only be requested over a connected client, which the
// stand-in client never is (no HMS Core here), so getToken's result is never delivered.
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;

public class HuaweiPush {
    public static final Api<Api.ApiOptions.NoOptions> PUSH_API = new Api<>("HuaweiPush.API");

    public static final HuaweiPushApi HuaweiPushApi = new HuaweiPushApi() {
        @Override
        public PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            return new PendingResult<TokenResult>() {
                @Override
                public void setResultCallback(ResultCallback<TokenResult> callback) {
                }
            };
        }
    };
}
