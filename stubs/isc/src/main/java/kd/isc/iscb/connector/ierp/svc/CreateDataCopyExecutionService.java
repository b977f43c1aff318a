// Stand-in (stubs/isc): connector command CreateDataCopyExecutionService, whose engine was not shipped.
package kd.isc.iscb.connector.ierp.svc;

public class CreateDataCopyExecutionService extends StandInCommand {
}
