/*
 * Singleton that wires the bean factory into the application lifecycle. initBeanFactory must run
 * first, because LoadAfterApplication dereferences beanFactory without a null check. The two
 * lifecycle methods call every ApplicationInitWare bean in an unspecified order.
 */
package com.sybebex.jjzk1217.factory;

import com.sybebex.jjzk1217.MainApplication;
import com.sybebex.jjzk1217.common.ApplicationInitWare;

import java.util.List;

public class DefaultRegisterCenter {
	public static DefaultRegisterCenter instance;

	public static DefaultRegisterCenter getInstance() {
		if (null == instance) {
			instance = new DefaultRegisterCenter();
		}
		return instance;
	}

	private BeanFactory beanFactory;

	public void initBeanFactory() {
		// This fills the factory's beans, so they are only visible after this call.
		beanFactory = BeanFactoryUtils.getBeanFactory();
		beanFactory.init();
	}

	public void LoadAfterApplication(MainApplication mainApplication) {
		List<ApplicationInitWare> wareList = beanFactory.getBeans(ApplicationInitWare.class);

		for (ApplicationInitWare ware : wareList) {
			System.out.println("初始化application：" + ware.getClass().getName());
			ware.initApplication(mainApplication);
		}
	}

	public void destroy() {
		// The guard lets destroy run safely even if initBeanFactory never ran.
		if(beanFactory != null) {
			List<ApplicationInitWare> wareList = beanFactory.getBeans(ApplicationInitWare.class);
			for (ApplicationInitWare ware : wareList) {
				System.out.println("销毁app："+ware.getClass().getName());
				ware.destoryApp();
			}
		}
	}
}
