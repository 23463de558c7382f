// Stand-in for the Weex host's module base class, which the uni-app runtime provides on a phone.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
