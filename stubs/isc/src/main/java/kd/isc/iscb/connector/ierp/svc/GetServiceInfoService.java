// Stand-in (stubs/isc): connector command GetServiceInfoService, whose engine was not shipped.
package kd.isc.iscb.connector.ierp.svc;

public class GetServiceInfoService extends StandInCommand {
}
