/*
 * Carries only the inherited code and msg, with no payload field.
 */
package com.dralevo.fenxiao.engine.entity;

public class SalaRecordEntity extends BaseOldEntity {
}
