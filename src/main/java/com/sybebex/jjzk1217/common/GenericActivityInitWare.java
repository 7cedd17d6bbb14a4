/*
 * Callback pair for components that attach to and detach from the main activity.
 */
package com.sybebex.jjzk1217.common;

import com.sybebex.jjzk1217.MainActivity;

public interface GenericActivityInitWare {
    /**
     * 初始化
     */
    void initActivity(MainActivity mainActivity);

    /**
     * 销毁
     */
    void destroyActivity();
}
