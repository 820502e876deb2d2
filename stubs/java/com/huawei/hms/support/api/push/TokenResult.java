// Stand-in for Huawei HMS 2.x push's TokenResult: the answer to a token request (the token itself
// arrives in PushReceiver.onToken).
package com.huawei.hms.support.api.push;

public class TokenResult {
}
