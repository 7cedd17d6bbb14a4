/*
 * Callback pair that the register center runs on application startup and shutdown.
 */
package com.sybebex.jjzk1217.common;

import com.sybebex.jjzk1217.MainApplication;

public interface ApplicationInitWare {
	/**
	 * 初始化
	 */
	void initApplication(MainApplication application);
	
	void destoryApp();
}
