/*
 * Looks up withdrawal methods by id through the mapper's own findById query, on top of the generic
 * MyBatis-Plus service methods.
 */
package com.renvaza.pay.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.renvaza.pay.mapper.WithdrawTypeMapper;
import com.renvaza.pay.model.WithdrawType;
import com.renvaza.pay.service.WithdrawTypeService;

import org.springframework.stereotype.Service;

/**
 * 提现方式Service实现类
 */
@Service
public class WithdrawTypeServiceImpl extends ServiceImpl<WithdrawTypeMapper, WithdrawType> implements WithdrawTypeService {
    
    @Override
    public WithdrawType findById(int id) {
        // The id is a primitive int, so it can never be null here.
        return baseMapper.findById(id);
    }
}
