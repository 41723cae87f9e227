// Stand-in of the host platform: a property of an entity.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
}
