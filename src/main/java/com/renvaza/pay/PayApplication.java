/*
 * Boots the Spring application that runs the payment scheduled jobs. Scheduling is switched on so
 * @Scheduled methods run, mapper interfaces under com.renvaza.pay.mapper become MyBatis beans, and
 * one MyBatis-Plus interceptor is added so paged queries are cut down in SQL.
 */
package com.renvaza.pay;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * 支付定时任务服务启动类
 */
@SpringBootApplication
@EnableScheduling
@MapperScan("com.renvaza.pay.mapper")
public class PayApplication {

    public static void main(String[] args) {
        SpringApplication.run(PayApplication.class, args);
    }

    /**
     * 分页插件（SyncChannelBalanceJob 分页查询代付通道）
     */
    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // The dialect must match the database: with MARIADB the inner interceptor appends a LIMIT
        // clause to queries given a Page. Without this bean a Page argument would not limit the
        // rows read.
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor(DbType.MARIADB));
        return interceptor;
    }
}
