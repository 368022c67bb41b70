package ads.core;

import ir.tapsell.plus.CacheObject;
import ir.tapsell.plus.model.AdNetworkEnum;
import ir.tapsell.plus.model.AdTypeEnum;

import java.util.HashMap;
import java.util.Random;

public class CacheManager {

    /**
     * Ids start from a random value in 0..299 and are pre-incremented, so the first id handed out
     * is between 1 and 300.
     */
    public int idCounter=new Random().nextInt(300);
    public static CacheManager instance;
    public HashMap<String,CacheObject> cacheObjects;

    /**
     * Created lazily on first use and shared afterwards.
     */
    public static CacheManager getInstance() {
        if (instance == null) {
            TapsellLogger.logDebugWithTag(false,"CacheManager","make instance");
            instance = new CacheManager();
        }
        return instance;
    }

    public CacheManager(){
        cacheObjects=new HashMap<>();
    }

    /**
     * Only native banners with a non-empty ad id are stored. Returns the new counter id as the cache
     * key, otherwise null.
     */
    public String cacheAd(AdTypeEnum adType, AdNetworkEnum adNetwork, String zoneId,String adId) {
        if (adType == AdTypeEnum.NATIVE_BANNER&&adId!=null&&!adId.isEmpty()){
            cacheObjects.put(String.valueOf(++idCounter),new CacheObject(adNetwork,zoneId,adId));
            return String.valueOf(idCounter);
        }
        return null;
    }

    /**
     * The given cache id is used directly as the map key; an id that is not stored is skipped.
     */
    public void notifyWin(AdTypeEnum adType, AdNetworkEnum adNetwork, String cacheId) {
        if (adType == AdTypeEnum.NATIVE_BANNER&&cacheId!=null&&cacheObjects.containsKey(cacheId)){
            cacheObjects.get(cacheId).win(adNetwork);
        }
    }

    /**
     * Null or empty ids return null without touching the map.
     */
    public CacheObject getCacheObject(String cacheId) {
        if (cacheId!=null&&!cacheId.isEmpty())
            return cacheObjects.get(cacheId);
        return null;
    }
}
