// Stand-in for the platform: entity metadata from the modules' entities.properties, where
// "entity=field,..." lists an entity's fields and "entity.entry=field,..." one of its entries.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Collections;
import java.util.Properties;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityMetadataCache {
    private static final Properties ENTITIES = readResources("entities.properties");

    public static DynamicObjectType getDataEntityType(String name) {
        DynamicObjectType type = addFields(new DynamicObjectType(name), name);
        for (String key : ENTITIES.stringPropertyNames()) {
            if (key.startsWith(name + ".")) {
                type.getProperties().add(addFields(new DynamicObjectType(key.substring(name.length() + 1)), key));
            }
        }
        return type;
    }

    private static DynamicObjectType addFields(DynamicObjectType type, String key) {
        for (String field : ENTITIES.getProperty(key, "").split(",")) {
            if (!field.isEmpty()) {
                type.getProperties().add(() -> field);
            }
        }
        return type;
    }

    /** Every resource of this name on the class path, merged: each module may ship one. */
    public static Properties readResources(String name) {
        Properties properties = new Properties();
        try {
            for (URL url : Collections.list(EntityMetadataCache.class.getClassLoader().getResources(name))) {
                try (InputStream in = url.openStream()) {
                    properties.load(in);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return properties;
    }
}
