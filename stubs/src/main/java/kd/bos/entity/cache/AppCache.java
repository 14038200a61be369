// Stand-in for the platform: app caches by name, each a map.
package kd.bos.entity.cache;

import java.util.HashMap;
import java.util.Map;

public class AppCache implements IAppCache {
    private static final Map<String, AppCache> CACHES = new HashMap<>();
    private final Map<String, Object> values = new HashMap<>();

    public static IAppCache get(String name) {
        return CACHES.computeIfAbsent(name, key -> new AppCache());
    }

    @Override
    public void put(String key, Object value) {
        values.put(key, value);
    }

    @Override
    public <T> T get(String key, Class<T> type) {
        return type.cast(values.get(key));
    }
}
