// Stand-in (stubs/isc): connector command GetSaltService, whose engine was not shipped.
package kd.isc.iscb.connector.ierp.svc;

public class GetSaltService extends StandInCommand {
}
