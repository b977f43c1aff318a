// Stand-in (stubs/isc): connector command GetRootOrgId, whose engine was not shipped.
package kd.isc.iscb.connector.ierp.svc;

public class GetRootOrgId extends StandInCommand {
}
