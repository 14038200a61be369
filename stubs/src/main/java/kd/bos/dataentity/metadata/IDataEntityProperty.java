// Stand-in for the platform: a field or entry of an entity's metadata.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();
}
