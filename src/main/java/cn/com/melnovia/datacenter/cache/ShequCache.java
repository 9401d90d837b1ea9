/*
 * Caches the shequ list and a focus list as JSON array text under fixed names and reads them back
 * as Shequ and Focus bean lists.
 */
package cn.com.melnovia.datacenter.cache;

import android.content.Context;

import cn.com.melnovia.model.Focus;
import cn.com.melnovia.model.Shequ;

import java.util.ArrayList;

import org.json.JSONArray;

public class ShequCache extends BaseCache {

    public ShequCache(Context context) {
        super(context);
    }

    /**
     * Uses the plain focuses name, which is kept apart from MicroblogCache's per-id detail_focuses
     * entries.
     */
    public ArrayList<Focus> getFocuses() {
        return getCacheArray(Focus.class, NAME_FOCUSES);
    }

    public void setFocuses(JSONArray ja) {
        cacheDataByMd5(ja.toString(), NAME_FOCUSES);
    }

    public ArrayList<Shequ> getShequs() {
        return getCacheArray(Shequ.class, NAME_SHEQUS);
    }

    public void setShequs(JSONArray ja) {
        cacheDataByMd5(ja.toString(), NAME_SHEQUS);
    }

}
