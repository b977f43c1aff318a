// Stand-in (stubs/isc): connector command RemoteDeployService, whose engine was not shipped.
package kd.isc.iscb.connector.ierp.svc;

public class RemoteDeployService extends StandInCommand {
}
