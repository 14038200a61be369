/*
 * Lists the field names of one entry of an entity by reading its metadata from
 * EntityMetadataCache.
 */
package kd.fi.cas.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;

//实体属性
public class EntityPropertyHelper {

    /**
     * @return 单据分录的字段名
     */
    public static List<String> getEntryPropertys(String entity, String entry) {
        List<String> names = new ArrayList<>();
        IDataEntityProperty entryProperty = EntityMetadataCache.getDataEntityType(entity).getProperties().get(entry);
        // A property that is not a DynamicObjectType, including a null lookup result, gives an
        // empty list instead of an exception.
        if (entryProperty instanceof DynamicObjectType) {
            ((DynamicObjectType) entryProperty).getProperties().forEach(property -> names.add(property.getName()));
        }
        return names;
    }
}
