// Stand-in of the host platform: a data centre (account).
package kd.bos.dc.api.model;

public class Account {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
