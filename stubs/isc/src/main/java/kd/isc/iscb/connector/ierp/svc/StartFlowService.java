// Stand-in (stubs/isc): connector command StartFlowService, whose engine was not shipped.
package kd.isc.iscb.connector.ierp.svc;

public class StartFlowService extends StandInCommand {
}
