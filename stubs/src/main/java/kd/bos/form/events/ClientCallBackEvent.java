// Stand-in of the host platform: the client calling a form back by name.
package kd.bos.form.events;

public class ClientCallBackEvent {

    private final String name;

    public ClientCallBackEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
