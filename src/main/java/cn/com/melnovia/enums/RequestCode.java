/*
 * Declares request codes as bare enum constants with no fields, methods or behavior.
 */
package cn.com.melnovia.enums;

public enum RequestCode {
	NO,
	NEXT,
	QR,// 二维码
	ALIPAY,
	WEIBO,
	VERIFY_FRIEND,
	SEARCH_RESULT,
	ADD_MESSAGE,
	RENREN,
	BIND,
	SET_USERNAME,
	ADD_FAV,
	OCCASION,
	CITY,
	FORGET_PSW,
	REGISTER,
	CAMERA_WITH_DATA, // 拍照
	PHOTO_PICKED_WITH_DATA,//从相册选择
	REQ_WEIPASS
}
