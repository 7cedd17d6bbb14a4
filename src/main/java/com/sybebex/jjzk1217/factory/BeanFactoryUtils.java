/*
 * Static holder for the application-wide BeanFactory, with a lazy default.
 */
package com.sybebex.jjzk1217.factory;

public class BeanFactoryUtils {
	private static BeanFactory beanFactory;

	public static BeanFactory getBeanFactory() {
		// The default is created only if setBeanFactory has not already supplied a factory.
		if (null == beanFactory) {
			beanFactory = DefaultBeanFactory.getInstance();
		}
		return beanFactory;
	}

	public static void setBeanFactory(BeanFactory beanFactory) {
		BeanFactoryUtils.beanFactory = beanFactory;
	}
}
