// Stand-in (stubs/isc): connector command CheckInitStateService, whose engine was not shipped.
package kd.isc.iscb.connector.ierp.svc;

public class CheckInitStateService extends StandInCommand {
}
