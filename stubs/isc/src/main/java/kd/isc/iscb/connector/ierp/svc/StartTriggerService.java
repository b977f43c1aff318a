// Stand-in (stubs/isc): connector command StartTriggerService, whose engine was not shipped.
package kd.isc.iscb.connector.ierp.svc;

public class StartTriggerService extends StandInCommand {
}
