package com.oblaren.download;

/**
 * 网络类型
 */
public enum NetworkType {
	/** 连接不可用 */
	TYPE_NET_WORK_DISABLED,
	/** 移动cmwap,联通uniwap或3gwap */
	TYPE_CM_CU_WAP,
	/** 电信ctwap */
	TYPE_CT_WAP,
	/** WIFI,移动cmnet,电信ctnet,联通uninet或3gnet */
	TYPE_OTHER_NET;
}
