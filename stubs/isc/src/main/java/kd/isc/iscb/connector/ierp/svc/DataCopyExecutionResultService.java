// Stand-in (stubs/isc): connector command DataCopyExecutionResultService, whose engine was not shipped.
package kd.isc.iscb.connector.ierp.svc;

public class DataCopyExecutionResultService extends StandInCommand {
}
