// Stand-in (stubs/isc): connector command CreateFlowInstService, whose engine was not shipped.
package kd.isc.iscb.connector.ierp.svc;

public class CreateFlowInstService extends StandInCommand {
}
