/*
 * Holds the account response: res_data carries balance, update time, level, sales total,
 * customer_offer and a card address.
 */
package com.dralevo.fenxiao.engine.entity;

public class AccountEntity extends BaseOldEntity {

    public AccountBean res_data;

    public class AccountBean {
        public float balance;
        public long update_time;
        public String level;
        public float sale_money_total;
        public float customer_offer;
        public String rq_card_address;
    }

}
