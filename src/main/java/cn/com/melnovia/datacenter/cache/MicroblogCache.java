/*
 * Caches Focus and AreaContent lists for each numeric id as JSON array text and reads them back as
 * bean lists.
 */
package cn.com.melnovia.datacenter.cache;

import android.content.Context;

import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.model.Focus;

import java.util.ArrayList;

import org.json.JSONArray;

public class MicroblogCache extends BaseCache {

    public MicroblogCache(Context context) {
        super(context);
    }

    public ArrayList<Focus> getFocuses(long id) {
        // The id is appended to the name, so id 7 gives "detail_focuses7" and each id has its own
        // entry.
        return getCacheArray(Focus.class, NAME_DETAIL_FOCUSES + id);
    }

    public void setFocuses(JSONArray ja, long id) {
        cacheDataByMd5(ja.toString(), NAME_DETAIL_FOCUSES + id);
    }

    public ArrayList<AreaContent> getContentList(long id) {
        return getCacheArray(AreaContent.class, NAME_CONTENTLIST + id);
    }

    public void setContentList(JSONArray ja, long id) {
        cacheDataByMd5(ja.toString(), NAME_CONTENTLIST + id);
    }
}
