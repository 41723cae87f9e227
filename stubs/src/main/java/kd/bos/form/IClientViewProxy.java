// Stand-in of the host platform: what a view sends to the client.
package kd.bos.form;

public interface IClientViewProxy {

    void setEntryProperty(String key, String property, Object value);

    void addAction(String name, Object value);
}
