// Stand-in for the platform: loads from one in-memory store of objects by entity name and id.
// Loads return copies, as a database would.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static final Map<String, Map<Long, DynamicObject>> STORE = new LinkedHashMap<>();

    public static Map<Long, DynamicObject> table(String entity) {
        return STORE.computeIfAbsent(entity, name -> new LinkedHashMap<>());
    }

    public static Long key(Object pk) {
        return pk == null ? null : Long.valueOf(pk.toString());
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        DynamicObject object = table(entity).get(key(pk));
        return object == null ? null : object.copy();
    }

    public static DynamicObject loadSingle(Object pk, String entity, String fields) {
        // Ignores the field list and returns the whole object, whereas the platform loads only the
        // named fields.
        return loadSingle(pk, entity);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return Arrays.stream(pks).map(pk -> loadSingle(pk, type.getName())).filter(Objects::nonNull)
                .toArray(DynamicObject[]::new);
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return table(entity).values().stream().filter(object -> Arrays.stream(filters).allMatch(f -> f.test(object)))
                .map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters, String orderBy) {
        // Ignores orderBy, so results keep store order, unlike the platform, which sorts them.
        return load(entity, fields, filters);
    }
}
