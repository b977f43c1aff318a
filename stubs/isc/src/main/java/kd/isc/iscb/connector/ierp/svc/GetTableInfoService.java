// Stand-in (stubs/isc): connector command GetTableInfoService, whose engine was not shipped.
package kd.isc.iscb.connector.ierp.svc;

public class GetTableInfoService extends StandInCommand {
}
