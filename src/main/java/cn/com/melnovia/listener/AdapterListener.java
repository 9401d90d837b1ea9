/*
 * Combines MoreListener and OnClick so one object can serve both.
 */
package cn.com.melnovia.listener;

public interface AdapterListener extends MoreListener,OnClick{

}
