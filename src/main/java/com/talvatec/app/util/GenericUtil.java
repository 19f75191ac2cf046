/*
 * Holds shared constants for the app, with three small helpers for formatting and checking values.
 * The constants cover the preference name and keys, the database file name and version, and log
 * tags. The server endpoints are each built by adding a path to HOST. The external-storage folders
 * come from Environment.getExternalStorageDirectory(), are worked out once when the class loads
 * and stay fixed for the process. Each folder string ends with File.separator, so callers such as
 * DIYPageUtil add names to it directly. GOODS_DETAIL_SDCARD_DIR and GOODS_IMAGE_SDCARD_DIR are the
 * same string.
 */
package com.talvatec.app.util;

import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class GenericUtil {
	
	// 首次使用记录
	public final static String FIRST_USE = "first";
	
	// 偏好设置
	public static final String PREFERENCES_NAME = "sjkyapp";
	public static final String HEADIMG = "headImg";
	public static final String USERNAME = "userName";
	public static final String PWD = "pwd";
	public static final String USERID = "userId";
	
	// 数据库状态
	public static final String DB_FILE = "sjkydiy.db";
	
	public static final int DB_VERSION = 2;
	
	// 日志种类标志
	public static final String LOG_TAG_INFO = "sjky_info_log";
	
	// 根据日志种类记录的tag标签
	public static final String LOG_TAG_INFO_DB = "DB";
	
	// 数据库中记录的图片资源存放路径
	public final static String IMAGE_DB = "http://www.diyshop.example:8080/ImageResourceMongo/UploadedFile/dimension/small/";
	
	// 文件系统中图片地址
	public final static String IMAGE_FS = "http://www.diyshop.example/";
	
	/**
	 * 存放商品缩略图的路径
	 */
	public static final String IMAGE_URL_FILESYSTEM = "http://www.diyshop.example/";
	
	/**
	 * 所有URL入口
	 */
	public static final String HOST = "https://www.diyshop.example";
	
	/** 分类列表 */
	public static final String URL_GOODS_CATA_LIST = HOST + "/phone/diyapp_phone_goods_cata_list.do";
	
	/** 商品列表 */
	public static final String URL_GOODS_LIST = HOST + "/phone/diyapp_phone_goods_list.do";
	
	/** diy商品详情 */
	public static final String URL_GOODS_DETAIL = HOST + "/mobile/get_diy_detail.do?designergoodsId=";
	
	
	/**
	* 注册
	*/
	public static final String URL_REG = HOST + "/app/regist.do";
	/**
	 * 获取手机验证码
	 * */
	public static final String URL_REGPHONE_CODE = HOST + "/app/reg_phone_code.do";
	/**
	 * 手机注册第二步
	 * */
	public static final String URL_REGPHONE_NEXT = HOST + "/app/reg_phone_next_set.do";
	
	/**
	 * 登录发送验证码
	 */
	public static final String URL_LOGIN_SEND_PHONE_CODE = HOST + "/app/login_send_phone_code.do";
	/**
	 * 注册(修改后)需要手机验证码
	 */
	public static final String URL_REGISTER = HOST + "/app/register.do";
	/**
	 * 根据手机号发送验证码
	 */
	public static final String URL_FIND_SEND_CODE = HOST + "/app/retrieve_sent_code.do";
	/**
	 * 提交找回密码的验证码
	 */
	public static final String URL_RETRIEVE_COMMIT_CODE = HOST + "/app/retrieve_commit_code.do";
	/**
	 * 根据手机号重设密码
	 */
	public static final String URL_RETRIEVE_COMMIT_PASS = HOST + "/app/retrieve_commit_pass.do";
	/**
	 * 登录
	 */
	public static final String URL_LOGIN = HOST + "/app/app_login.do";
	/**
	 * 手机登陆(pwd/phone)
	 * */
	public static final String URL_AUTO_LOGIN = HOST + "/app/app_auto_login.do";

	
	/**
	 * app获取收货地址
	 */
	public static final String URL_GET_ADDRS = HOST + "/app/phone_addrs.do";
	/**
	 * app添加修改收货地址接口
	 * method:POST
	 */
	public static final String URL_UPDATE_ADDR = HOST + "/app/phone_addr_update.do";
	/**
	 * app获取会员订单
	 * Method :POST
	 */
	public static final String URL_USER_ORDERS = HOST + "/app/phone_member_orders.do";
	/**
	 * App获取会员优惠券
	 * method:post
	 */
	public static final String URL_MEMBER_COUPONS = HOST + "/app/phone_member_coupons.do";
	
	/**
	 * App获取会员手机是否绑定
	 * method:post
	 */
	public static final String URL_MEMBER_SELECT_PHONE_BINGING = HOST + "/app/ismobilebinding.do";
	/**
	 * 发送绑定手机的验证码
	 */
	public static final String URL_MEMBER_PHONE_BINGING_SEND_CODE = HOST + "/app/binding_send_phone_code.do";
	
	/**
	 * 完成手机验证
	 */
	public static final String URL_MEMBER_SUBMIT_PHONE_BINGING = HOST + "/app/binding_phone_save.do";
	
	/**
	 * 获取订单的详情
	 */
	public static final String URL_ORDER_DETAIL = HOST + "/app/phone_order_detail.do";
	
	/**
	 * 用户点击确认收货
	 */
	public static final String URL_ORDER_RECEIPT = HOST + "/app/order_receipt.do";
	
	/**
	 * 设置支付密码
	 */
	public static final String URL_SET_PAY_PWD = HOST + "/app/phone_set_paypwd.do";
	
	/**
	 * 第三方登陆
	 * method:POST
	 */
	public static final String URL_THIRD_LOGIN = HOST + "/app/app_third_logind.do";
	
	/**
	 * 用户是否第三方登陆
	 * method:POST
	 */
	public static final String URL_USER_IS_THREE = HOST + "/app/phone_isthirduser.do";
	/**
	 * 给用户设置密码
	 * method:POST
	 * param:
	 * 手机号：phone
	 * 密码：pwd
	 */
	public static final String URL_USER_SET_PWD = HOST + "/app/phone_update_pwd.do";
	
	
	
	
	
	// =====================================微商版本的变量 ====================================
	/**
	* 微商分类和商品
	*/
	public static final String URL_APP_PRODUCT_CATA_LIST = HOST + "/app/taobao_homepic.do?style=android";
	
	/**
	* 微商分类和商品
	*/
	public static final String URL_APP_PRODUCT_LIST = HOST + "/app/taobao_product_list.do";
	/**
	* 微商分类和商品
	*/
	public static final String URL_APP_PRODUCT_TEMPLATE_LIST = HOST + "/app/taobao_product_template_list.do";
	/**
	* 微商介绍详情
	*/
	public static final String URL_GOODS_PRESENTATION = HOST + "/app/taobao_translate_goods_presentation.do";
	/**
	*提交订单
	*/
	
	public static final String URL_COMMIT_SAVE = HOST + "/app/order_receipt.do";
	
	/**
	* 首页
	*/
	
	public static final String URL_SHOUYE = HOST + "/app/taobao_guideimg.do";
	/**
	* 优惠券
	*/
	public static final String URL_YOUHUIJUAN = HOST + "/app/order_coupons.do";
	/**
	* 使用优惠券
	*/
	
	public static final String URL_SETTLEMENT = HOST + "/app/order_usecpn.do";
	
	// 获取商品尺码
	public static final String URL_GETHW = HOST +"/app/taobao_hoto_size.do";
	
	// 提交订单
	public static final String URL_SETTLE = HOST + "/app/phone_order_settle.do";
	
	// 上传图片
	public static final String URL_UPLOAD_PHOTO = HOST + "/app/uploadTaobaoPhoto.do";
	// 提交diy
	public static final String URL_ORDER_SUBMIT = HOST + "/app/taobao_submit.do";
	//users about info
	public static final String URL_USER_ABOUT_INFO = HOST + "/app/taobao_about_info.do";
	
	//获取订单
	public static final String URL_GETGOODS = HOST + "/app/taobao_getGoods.do";
	//取消订单
	public static final String URL_CANCEL_ORDER = HOST + "/app/app_order_cancel.do";
	
	/**
	 * Like every endpoint here, this is HOST joined with a path, so changing HOST moves all of
	 * them at once.
	 */
	public static final String URL_PEISONG = HOST + "/app/phone_order_delivery.do";
	
	public static final String URL_BALANCE_PAY = HOST + "/app/pay_used_remaining.do";
		
	public static final int SHOPTYPE = 0;
	// 商品详情的本地存储目录
	public static final String GOODS_DETAIL_SDCARD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + 	File.separator +"com.diyshop.app" + File.separator;
			
	// 用户收藏的商品列表图片存储
	public static final String GOODS_IMAGE_SDCARD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()+
	File.separator+"com.diyshop.app"+File.separator;
	// diy图片预览目录
	public static final String GOODS_DIY_PREVIEW_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
	+File.separator+"com.diyshop.app"+File.separator+"PREVIEW" + File.separator;
	
	/**
     * BigDecimal 格式化
     * @param f
     * @return
     */
    public static String formatBigDecimal(BigDecimal f){
		// The pattern "0.00" always gives at least one integer digit and exactly two decimals with
		// no grouping: 0.5 gives "0.50" and 12345.6 gives "12345.60".
		DecimalFormat df = new DecimalFormat("0.00");
		// The default rounding is half-even, so BigDecimal 2.345 gives "2.34". The decimal
		// separator follows the default locale, so some locales write a comma.
		return df.format(f);
    }
    
    /**
     * 判断手机格式是否正确
     * @param str
     * @return
     */
    public static boolean isMobile(String str) {  
        // The number must be exactly 11 digits, starting with 1 and then a digit from 3 to 9:
        // "13812345678" passes, while "12812345678", spaces or a country prefix fail. A null str
        // throws NullPointerException from matcher.
        Pattern p = Pattern.compile("^[1][3-9][0-9]{9}$"); // 验证手机号  
        return p.matcher(str).matches();  
    }  
    /**
	* * 格式化日期类型
	*/
	public static String formatDate(Date d){
		// Gives a four-digit year and a zero-padded month and day, joined by dots, in the default
		// time zone. A new formatter is made on each call, so no formatter state is shared between
		// threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		return sdf.format(d);
	}
}
