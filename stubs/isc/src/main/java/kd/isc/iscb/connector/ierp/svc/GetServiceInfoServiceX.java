// Stand-in (stubs/isc): connector command GetServiceInfoServiceX, whose engine was not shipped.
package kd.isc.iscb.connector.ierp.svc;

public class GetServiceInfoServiceX extends StandInCommand {
}
