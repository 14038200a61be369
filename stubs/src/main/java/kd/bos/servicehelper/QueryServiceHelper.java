// Stand-in for the platform: flat query rows from the store. A dotted field such as
// "entryentity.userfield" gives a row per entry row; a referenced object is given as its id.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    /**
     * orderBy is ignored, so rows keep store order, whereas the platform sorts them by it.
     */
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(entity));
        String[] names = fields.split(",");
        for (DynamicObject object : BusinessDataServiceHelper.load(entity, fields, filters)) {
            String entry = Arrays.stream(names).filter(name -> name.contains("."))
                    .map(name -> name.substring(0, name.indexOf('.')))
                    .filter(name -> object.get(name) instanceof DynamicObjectCollection).findFirst().orElse(null);
            List<DynamicObject> sources = entry == null ? Collections.singletonList(object) : object.getDynamicObjectCollection(entry);
            for (DynamicObject source : sources) {
                DynamicObject row = rows.addNew();
                for (String name : names) {
                    Object value = entry != null && name.startsWith(entry + ".") ? source.get(name.substring(entry.length() + 1)) : object.get(name);
                    row.set(name, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
                }
            }
        }
        return rows;
    }
}
