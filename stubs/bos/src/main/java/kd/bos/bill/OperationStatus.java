package kd.bos.bill;

/**
 * Host stand-in: the status a form is shown in.
 */
public enum OperationStatus {
	ADDNEW, EDIT, VIEW
}
