/*
 * Response whose res_data is a flat string map; toString prints only res_data, not code or msg.
 */
package com.dralevo.fenxiao.engine.entity;

import java.util.Map;

public class MapEntity extends BaseOldEntity {

    public Map<String, String> res_data;

    @Override
    public String toString() {
        return "MapEntity{" +
                "res_data=" + res_data +
                '}';
    }
}
