/*
 * Reads and updates merchant rows through the MyBatis-Plus base service, by app id or by user
 * name. Both writes run in a transaction that also rolls back on checked exceptions and joins any
 * transaction the caller already has.
 */
package com.renvaza.pay.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.renvaza.pay.mapper.CpInfoMapper;
import com.renvaza.pay.model.CpInfo;
import com.renvaza.pay.service.CpInfoService;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 游戏方信息Service实现类
 */
@Service
public class CpInfoServiceImpl extends ServiceImpl<CpInfoMapper, CpInfo> implements CpInfoService {

    @Override
    public CpInfo getByAppId(Integer appId) {
        // appId is used as the primary key here; the result is null when no row has it.
        return getById(appId);
    }

    @Override
    public CpInfo getByUserName(String userName) {
        LambdaQueryWrapper<CpInfo> wrapper = new LambdaQueryWrapper<>();
        wrapper.eq(CpInfo::getUserName, userName);
        return getOne(wrapper);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateStatus(Integer appId, Integer status) {
        // Only appId and status are set, so under the default not-null field strategy only the
        // status column is written and the rest of the row is kept; the result is false when no
        // row matches.
        CpInfo cpInfo = new CpInfo();
        cpInfo.setAppId(appId);
        cpInfo.setStatus(status);
        return updateById(cpInfo);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateBalance(Integer appId, Long amount) {
        // 在库中原子累加，避免并发更新互相覆盖；商户不存在时无行更新，返回 false
        return update(new LambdaUpdateWrapper<CpInfo>()
                .setSql("remain = remain + {0}", amount)
                .eq(CpInfo::getAppId, appId));
    }
}
