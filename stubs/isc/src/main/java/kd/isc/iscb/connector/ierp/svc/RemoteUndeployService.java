// Stand-in (stubs/isc): connector command RemoteUndeployService, whose engine was not shipped.
package kd.isc.iscb.connector.ierp.svc;

public class RemoteUndeployService extends StandInCommand {
}
