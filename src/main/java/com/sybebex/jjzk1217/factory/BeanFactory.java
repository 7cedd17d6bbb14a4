package com.sybebex.jjzk1217.factory;

import java.util.List;

/**
 * app的bean容器
 */
public interface BeanFactory {

	/**
	 * DefaultRegisterCenter.initBeanFactory calls this before any ApplicationInitWare lookup.
	 */
	void init();
	
	/**
	 * 通过默认名称tag添加bean
	 * @param bean
	 */
	void addBean(Object bean);
	
	/**
	 * 添加bean
	 * @param name
	 * @param bean
	 */
	void addBean(String name,Object bean);
	
	/**
	 * 获取bean
	 * @param name
	 * @param clazz 需要获取的class，主要用于获取时自动转换需要的类型
	 * @return
	 */
	<T> T getBean(String name,Class<T> clazz);
	
	/**
	 * 获取所有bean
	 * @param clazz
	 * @return
	 */
	<T> List<T> getBeans(Class<T> clazz);
}
