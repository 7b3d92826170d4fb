/*
 * Response entity whose res_data holds a list of voice id strings.
 */
package com.dralevo.fenxiao.engine.entity;

import java.util.List;

public class CostAudioIdsEntity extends BaseOldEntity {

    public CostAudioResData res_data;

    public static class CostAudioResData {
        public List<String> voice_id_list;
    }
}
