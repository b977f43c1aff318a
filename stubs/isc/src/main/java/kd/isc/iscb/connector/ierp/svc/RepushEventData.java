// Stand-in (stubs/isc): connector command RepushEventData, whose engine was not shipped.
package kd.isc.iscb.connector.ierp.svc;

public class RepushEventData extends StandInCommand {
}
