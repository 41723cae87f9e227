// Stand-in of the host platform: an entity's type.
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
}
