// Stands in for the host platform's OperationStatus.
package kd.bos.bill;

public enum OperationStatus {
	VIEW
}
