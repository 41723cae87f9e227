// Stand-in of the host platform: kinds of metadata.
package kd.bos.metadata.dao;

public enum MetaCategory {
    Form
}
