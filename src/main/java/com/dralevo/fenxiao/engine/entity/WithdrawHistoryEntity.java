/*
 * Withdrawal history response: res_data holds a list of records, each with status, time, remark,
 * amount and position. Each record maps its status code to a label and an icon for display.
 */
package com.dralevo.fenxiao.engine.entity;

import com.dralevo.fenxiao.R;

import java.util.List;

/**
 * 提现历史Entity
 */

public class WithdrawHistoryEntity extends BaseOldEntity {

    public WithdrawHistoryList res_data;

    public static class WithdrawHistoryList {
        public List<WithdrawHistoryBean> withdraw_info_list;
    }

    public static class WithdrawHistoryBean {
        /**
         * 提现记录状态  0:待处理; 1:成功; 2:失败;
         */
        public int status;
        public long create_time;
        //提现备注
        public String remark;
        /**
         * 提现金额
         */
        public float money;
        public long position;

        /**
         * Maps status to text: 1 is success and 2 is failure. Any other value, 0 or an unknown
         * code alike, shows as submitted and pending.
         */
        public String getStatusDesc() {
            String desc = "";
            switch (status) {
                case 1:
                    desc = "提现成功";
                    break;
                case 2:
                    desc = "提现失败";
                    break;
                default:
                    desc = "已提交，待处理";
                    break;
            }
            return desc;
        }

        /**
         * Same mapping as getStatusDesc, but to a mipmap resource id; the starting 0 is always
         * replaced, because the default case covers every other status.
         */
        public int getStatusIcon() {
            int icon = 0;
            switch (status) {
                case 1:
                    icon = R.mipmap.icon_tixian_chenggong;
                    break;
                case 2:
                    icon = R.mipmap.icon_tixian_shibai;
                    break;
                default:
                    icon = R.mipmap.icon_tixian_tixianzhong;
                    break;
            }
            return icon;
        }
    }
}
