package com.renvaza.pay.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.renvaza.pay.model.WithdrawType;

/**
 * 提现方式Service接口
 */
public interface WithdrawTypeService extends IService<WithdrawType> {
    
    /**
     * 根据ID获取提现方式
     * @param id 提现方式ID
     * @return 提现方式信息
     */
    WithdrawType findById(int id);
}
