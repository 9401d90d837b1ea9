/*
 * Receives a finished database task's name and its result object.
 */
package cn.com.melnovia.db.callback;

public interface DBCallBack {
    void dbTaskFinish(String name, Object result);
}
