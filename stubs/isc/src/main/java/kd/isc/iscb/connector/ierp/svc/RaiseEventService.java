// Stand-in (stubs/isc): connector command RaiseEventService, whose engine was not shipped.
package kd.isc.iscb.connector.ierp.svc;

public class RaiseEventService extends StandInCommand {
}
