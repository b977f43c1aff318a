// Stand-in (stubs/isc): connector command CreateDataFlowService, whose engine was not shipped.
package kd.isc.iscb.connector.ierp.svc;

public class CreateDataFlowService extends StandInCommand {
}
