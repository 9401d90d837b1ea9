/*
 * Declares result outcomes as bare enum constants with no behavior.
 */
package cn.com.melnovia.enums;

public enum ResultCode {
	RESULT_OK,
	RESULT_CANCELED,
	RESULT_ERROR,
	RESULT_DELETE // 删除
	
}
