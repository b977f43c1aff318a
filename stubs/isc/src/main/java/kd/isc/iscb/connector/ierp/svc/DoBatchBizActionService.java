// Stand-in (stubs/isc): connector command DoBatchBizActionService, whose engine was not shipped.
package kd.isc.iscb.connector.ierp.svc;

public class DoBatchBizActionService extends StandInCommand {
}
