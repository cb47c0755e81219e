/*
 * Serializable ad record passed between components as the "body" intent extra, with public fields
 * grouped by ad kind, plus checkBodyDataIsEff as the basic completeness check.
 */
package com.fennetec.manage;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 广告消息对象
 */
public class UABody implements Serializable{
	/**
	 * A fixed serialVersionUID keeps Java serialization matching when fields are added, instead of
	 * relying on a computed id.
	 */
	private static final long serialVersionUID = 1L;
	//公用参数对象---------------------------------b
	public boolean isEff = false;
	//广告类型，-1无效，0展示，1apk，2视频
	public int body_adtype = -1;
	//超时时间。到永久停留
	public int body_ringm = 0;
	//通知ICON，0默认，1取消
	public int body_icon = 0;
	//通知状态，0无效，1下拉消息，2浮动消息
	public int body_nflag = 0;
	//消息id
	public String body_id;
	//通知标题
	public String body_ntitle;
	//通知内容
	public String body_ncontent;
	//广告展现内容
	public String body_adcontent;
	//原始消息内容
	public String msg_content;
	//----------------------------------e
	
	
	//APK参数对象-----------------------b
	//等待APK下载时间设置，超过后进行Notification通知
	public int apk_u = 0;
	//是否选择静默操作，0选择，1不选择，
	public int auto_m = 0;
	//是否网络情况设置，0<2G，1静默所有，2静默刷入和分享链接，3静默分享链接，
	public int auto_n = 0;
	//静默超时时间
	public int auto_r = 0;
	//真是任务执行超时时间
	public String auto_rc;
	//apk不下载，展示eurl设置，0关闭，1开启
	public int apk_show = 0;
	//eurl展示执行后，回调地址
	public String apk_econ;
	//apk下载urL
	public String apk_url;
	//res（apk下载需先提交回调）
	public int apk_res = 0;
	//n（apk下载使用9666下载url，。n为0不用，1使用）
	public String apk_n;
	//eurl值为正式使用url，非正式url时，需截取urL的http后面字段提交
	public String apk_eurl;
	//eurl展示执行后，回调地址
	public ArrayList<String> apk_eres = new ArrayList<String>();
	//apk图标
	public String apk_icon_url;
	//apk图标本地地址
	public String apk_icon_dir;
	//apk标题
	public String apk_title;
	//apk评分是否显示，0显示
	public int apk_score = 0;
	//apk信息
	public String apk_info;
	//软件类型
	public String apk_type;
	//软件大小
	public String apk_size;
	//软件版本
	public String apk_ver;
	//apk效果图标
	public String apk_image_url;
	//apk效果图标本地地址
	public String apk_image_dir;
	//----------------------------------e

	//等待发送参数-----------------------b
	public int e_show = 0;  //0在界面内展示，其他用浏览器打开
	public String e_dir; //本地文件地址
	public int e_res = 0;
	public ArrayList<String> e_eres = new ArrayList<String>();
	//展示url
	public String e_url;
	//视频参数----------------------------b
	public String vid_eurl; //视频介绍关联的eurl
	/**
	 * Only 1 selects network playback from vid_url; every other value plays vid_file_path.
	 */
	public int vid_type = 0;//视频类型，1网络播放，其他本地播放
	public String vid_info;//视频关键信息介绍
	public String vid_url;
	/**
	 * start_pos and end_pos are copied from the downlist columns of the same names by readData.
	 */
	public int start_pos = 0;
	public int end_pos = 0;
	public String vid_file_path;
	//----------------------------------e
	public String apk_file_path;

	public String apk_dir;

	//预下载apk是否成功
	public boolean apk_auto_down_suc = false;
	/**
	 * Returns true only when isEff is set, body_adtype is not -1, and the title, content, ad
	 * content and id are all non-empty. A body with type 5 passes here, although UAActivity
	 * finishes on it.
	 */
	public boolean checkBodyDataIsEff(){
		if (!isEff || body_adtype == -1 || TextUtils.isEmpty(body_ntitle) || TextUtils.isEmpty(body_ncontent) 
				|| TextUtils.isEmpty(body_adcontent) || TextUtils.isEmpty(body_id)) {
			return false;
		}
		return true;
	}
}
