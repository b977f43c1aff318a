// Stand-in (stubs/isc): connector command GetTableService, whose engine was not shipped.
package kd.isc.iscb.connector.ierp.svc;

public class GetTableService extends StandInCommand {
}
