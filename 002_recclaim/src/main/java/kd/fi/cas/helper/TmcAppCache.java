/*
 * Builds the cache key as appId_region_type, for example cas_claim_map, and returns that AppCache.
 */
package kd.fi.cas.helper;

import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;

//应用缓存
public class TmcAppCache {

    /**
     * @return 应用下指定区域、类型的缓存
     */
    public static IAppCache get(String appId, String region, String type) {
        return AppCache.get(appId + "_" + region + "_" + type);
    }
}
