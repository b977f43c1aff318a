// Stand-in (stubs/isc): connector command PublishEntityEventDataService, whose engine was not shipped.
package kd.isc.iscb.connector.ierp.svc;

public class PublishEntityEventDataService extends StandInCommand {
}
