/*
 * Stores lunbo and bobao lists as JSON array text and reads them back as ArrayLists of Lunbo and
 * Bobao beans.
 */
package cn.com.melnovia.datacenter.cache;

import android.content.Context;

import cn.com.melnovia.model.Bobao;
import cn.com.melnovia.model.Lunbo;

import java.util.ArrayList;

import org.json.JSONArray;

public class BobaoCache extends BaseCache {

    public BobaoCache(Context context) {
        super(context);
    }

    /**
     * Writes the array as a string with toString; getLunbo reads it back under the same name.
     */
    public void setLunbo(JSONArray ja) {
        cacheDataByMd5(ja.toString(), NAME_LUNBOS);
    }

    public ArrayList<Lunbo> getLunbo() {
        return getCacheArray(Lunbo.class, NAME_LUNBOS);
    }

    public void setBobaos(JSONArray ja) {
        cacheDataByMd5(ja.toString(), NAME_BOBAOS);
    }

    public ArrayList<Bobao> getBobaos() {
        return getCacheArray(Bobao.class, NAME_BOBAOS);
    }
}
