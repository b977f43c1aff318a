// Stand-in (stubs/isc): connector command GetMetaListService, whose engine was not shipped.
package kd.isc.iscb.connector.ierp.svc;

public class GetMetaListService extends StandInCommand {
}
