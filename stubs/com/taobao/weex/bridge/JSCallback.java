// Stand-in for the Weex host's callback into the page's JavaScript; the host hands it in.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
