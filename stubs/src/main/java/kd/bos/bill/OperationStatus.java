// Stand-in of the host platform: a bill form's status when shown.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW,
    EDIT,
    VIEW
}
