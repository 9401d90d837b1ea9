/*
 * Database task kinds, such as getting or setting bobaos, lunbos and the now user.
 */
package cn.com.melnovia.enumparams;

public enum DbTaskType {
    DB_TS_SET_IMAGE,
    DB_TS_GET_NOW_USER,
    DB_TS_SET_NOW_USER,
    DB_TS_SET_BOBAOS,
    DB_TS_UPDATE_IMAGE_EXPIRATION_TIME,
    DB_TS_CLEAR_EXPIRATION_DATA,
    DB_TS_GET_BOBAOS,
    DB_TS_SET_LUNBOS,
    DB_TS_GET_LUNBOS
}
