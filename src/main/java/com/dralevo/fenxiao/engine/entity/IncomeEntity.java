/*
 * Income summary response with month, week, day and last-month income plus customer_offer, all as
 * float.
 */
package com.dralevo.fenxiao.engine.entity;

public class IncomeEntity extends BaseOldEntity {

    public IncomeBean res_data;

    public static class IncomeBean {
        public float month_income;
        public float week_income;
        public float day_income;
        public float customer_offer;
        public float last_month_income;
    }
}
