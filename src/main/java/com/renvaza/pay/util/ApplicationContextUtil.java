/*
 * Keeps the Spring context in a static field once Spring calls setApplicationContext, so static
 * code can fetch beans such as channel clients by name. Calling getBean before that point throws
 * NullPointerException.
 */
package com.renvaza.pay.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 按名称从 Spring 容器取 bean
 */
@Component
public class ApplicationContextUtil implements ApplicationContextAware {

    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    /**
     * @return 该名称的 bean，不存在时返回 null
     */
    public static Object getBean(String name) {
        return context.containsBean(name) ? context.getBean(name) : null;
    }
}
