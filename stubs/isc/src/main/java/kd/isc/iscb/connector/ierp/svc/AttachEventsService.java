// Stand-in (stubs/isc): connector command AttachEventsService, whose engine was not shipped.
package kd.isc.iscb.connector.ierp.svc;

public class AttachEventsService extends StandInCommand {
}
