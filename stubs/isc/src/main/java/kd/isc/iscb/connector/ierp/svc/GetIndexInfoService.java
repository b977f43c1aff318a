// Stand-in (stubs/isc): connector command GetIndexInfoService, whose engine was not shipped.
package kd.isc.iscb.connector.ierp.svc;

public class GetIndexInfoService extends StandInCommand {
}
