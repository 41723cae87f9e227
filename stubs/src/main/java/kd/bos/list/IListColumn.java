// Stand-in of the host platform: a column of a list.
package kd.bos.list;

public interface IListColumn {

    void setFixed(boolean fixed);
}
