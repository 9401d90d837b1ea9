/*
 * Marker type for database work that adds nothing to Deal.
 */
package cn.com.melnovia.db.callback;

import cn.com.melnovia.jiekou.Deal;

public interface DBDeal extends Deal {

}
