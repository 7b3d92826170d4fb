/*
 * Version record: number, description and a publish flag that starts as false.
 */
package com.dralevo.fenxiao.engine.entity;

public class VersionEntity {

    public String version_no;
    /**
     * 是否发布当前版本
     */
    public boolean pub_status = false;
    public String version_desc;

}
