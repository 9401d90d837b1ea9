/*
 * Runs DBDeal tasks on a shared pool and passes each result, with the task name, to an optional
 * callback. One lock keeps task bodies from overlapping.
 */
package cn.com.melnovia.db.async;

import cn.com.melnovia.db.callback.DBCallBack;
import cn.com.melnovia.db.callback.DBDeal;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncData {

    private static AsyncData instance = new AsyncData();

    /**
     * The pool has five core and eight maximum threads, and idle extra threads end after 180
     * seconds. When the ten-slot queue is full and all threads are busy, the oldest queued task is
     * dropped.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 8, 180, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(10), new ThreadPoolExecutor.DiscardOldestPolicy());

    private byte[] lock = new byte[0];

    private AsyncData() {
    }

    public static AsyncData getInstance() {
        return instance;
    }

    public void deal(final String name, final DBCallBack callBack, final DBDeal deal) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    Object result = deal.deal(null);
                    if (callBack != null)
                        callBack.dbTaskFinish(name, result);
                }
            }
        });
    }
}
