// Stand-in (stubs/isc): connector command GetEnumInfoService, whose engine was not shipped.
package kd.isc.iscb.connector.ierp.svc;

public class GetEnumInfoService extends StandInCommand {
}
