// Stand-in (stubs/isc): connector command SignalFlowInstService, whose engine was not shipped.
package kd.isc.iscb.connector.ierp.svc;

public class SignalFlowInstService extends StandInCommand {
}
