package com.dralevo.fenxiao.engine.entity;

import java.util.List;

/**
 * Type values are Strings, so compare them with equals against these constants.
 */
public class PrefectureEntity {

	//普通分类
	public static final String TYPE_NORMAL = "0";
	//免费分类
	public static final String TYPE_FREE = "1";

	public List<Prefecture> prefecture_info_list;

	public static class Prefecture {
		//分类id
		public String prefecture_id;
		//分类类型   0：收费类型，1：免费类型   type 为1的时候 显示 免费 type 为0 的时候  正常显示分类名称
		public String type;
		//分类名称
		public String prefecture_name;
		//分类图标URL
		public String icon_url;
		//分类的链接地址
		public String link_to;
	}
}
