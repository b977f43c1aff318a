// Stand-in (stubs/isc): connector command ExecuteFlowService, whose engine was not shipped.
package kd.isc.iscb.connector.ierp.svc;

public class ExecuteFlowService extends StandInCommand {
}
