// Stand-in of the host platform: a data centre (account).
package kd.bos.dc.api.model;

public class Account {
}
