/*
 * Holds SQL for WithdrawLog withdrawal orders: status 0 orders waiting for a channel, status 1
 * rows listed by listUndeal, and status 2 or -2 rows polled for syncing.
 */
package com.renvaza.pay.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.renvaza.pay.model.WithdrawLog;

import java.util.List;

import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface WithdrawLogMapper extends BaseMapper<WithdrawLog> {

    /**
     * 未处理的回调
     */
    @Select("select * from WithdrawLog where Status = 1 order by Id DESC limit 300")
    List<WithdrawLog> listUndeal();

    @Update("update WithdrawLog set status=#{status} where id=#{id}")
    Integer updateStatusById(WithdrawLog withdrawLog);


    /**
     * Writes back everything the channel-selection job sets on success: status, the chosen channel
     * id, both timestamps and the third-party fee.
     */
    @Update("update WithdrawLog set status=#{status},WithdrawTypeId=#{withdrawTypeId},ChannelOrderTime=#{channelOrderTime}, CreateOrderTime=#{createOrderTime},ThirdFee=#{thirdFee}  where id=#{id}")
    Integer updateEntity(WithdrawLog withdrawLog);


    /**
     * Feeds the channel-selection job with status 0 orders that have ConfirmStatus above 0 and
     * whose merchant has CanWithdraw = 1, oldest first, at most 100 per run.
     */
    @Select("select a.* \n" +
            "    from WithdrawLog a,\n" +
            "    cpinfo b\n" +
            "    where b.CanWithdraw = 1\n" +
            "    and a.AppId = b.AppId\n" +
            "    and a.Status = 0\n" +
            "    and a.ConfirmStatus > 0\n" +
            "    order by a.Id asc\n" +
            "    limit 100")
    List<WithdrawLog> listCreateStatus();

    /**
     * Only failReason changes. Status stays as it was, so a status-0 order remains selectable by
     * listCreateStatus.
     */
    @Update("update WithdrawLog set failReason=#{failReason}  where id=#{id}")
    int updateFail(WithdrawLog withdrawLog);

    /**
     * Due rows are those never synced or whose nextSyncTime has passed. updateSync advances these
     * fields after each attempt.
     */
    @Select("select * from WithdrawLog where status in (2, -2) and (syncCnt = 0 or nextSyncTime <= now())")
    List<WithdrawLog> listNeedSync();

    @Select("select * from WithdrawLog where id=#{id}")
    WithdrawLog findById(Long id);

    @Update("update WithdrawLog set syncCnt=#{syncCnt}, notifyTime=#{notifyTime}, nextSyncTime=#{nextSyncTime} where id=#{id}")
    Integer updateSync(WithdrawLog withdrawLog);
}
