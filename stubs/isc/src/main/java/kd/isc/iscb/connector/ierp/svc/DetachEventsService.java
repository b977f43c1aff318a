// Stand-in (stubs/isc): connector command DetachEventsService, whose engine was not shipped.
package kd.isc.iscb.connector.ierp.svc;

public class DetachEventsService extends StandInCommand {
}
