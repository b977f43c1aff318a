// Stand-in (stubs/isc): connector command GetEntityInfoService, whose engine was not shipped.
package kd.isc.iscb.connector.ierp.svc;

public class GetEntityInfoService extends StandInCommand {
}
