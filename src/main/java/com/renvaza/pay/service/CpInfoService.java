package com.renvaza.pay.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.renvaza.pay.model.CpInfo;

/**
 * 游戏方信息Service接口
 */
public interface CpInfoService extends IService<CpInfo> {
    
    /**
     * 根据应用ID获取游戏方信息
     * @param appId 应用ID
     * @return 游戏方信息
     */
    CpInfo getByAppId(Integer appId);
    
    /**
     * 根据用户名获取游戏方信息
     * @param userName 用户名
     * @return 游戏方信息
     */
    CpInfo getByUserName(String userName);
    
    /**
     * 更新游戏方状态
     * @param appId 应用ID
     * @param status 状态
     * @return 是否成功
     */
    boolean updateStatus(Integer appId, Integer status);
    
    /**
     * 更新游戏方余额
     * @param appId 应用ID
     * @param amount 金额
     * @return 是否成功
     */
    boolean updateBalance(Integer appId, Long amount);
}
