// Stand-in (stubs/isc): connector command DoBizActionService, whose engine was not shipped.
package kd.isc.iscb.connector.ierp.svc;

public class DoBizActionService extends StandInCommand {
}
