// Stand-in for Huawei HMS 2.x's Api: the type of an API a HuaweiApiClient is built with
// (HuaweiPush.PUSH_API). Only what RisenPushUtil names.
package com.huawei.hms.api;

public class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getApiName() {
        return name;
    }

    public interface ApiOptions {
        interface NotRequiredOptions extends ApiOptions {
        }

        final class NoOptions implements NotRequiredOptions {
        }
    }
}
