// Stand-in (stubs/isc): connector command CallService, whose engine was not shipped.
package kd.isc.iscb.connector.ierp.svc;

public class CallService extends StandInCommand {
}
