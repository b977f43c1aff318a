// Stand-in (stubs/isc): connector command CallApiService, whose engine was not shipped.
package kd.isc.iscb.connector.ierp.svc;

public class CallApiService extends StandInCommand {
}
