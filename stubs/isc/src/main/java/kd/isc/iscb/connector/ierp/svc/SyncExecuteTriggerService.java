// Stand-in (stubs/isc): connector command SyncExecuteTriggerService, whose engine was not shipped.
package kd.isc.iscb.connector.ierp.svc;

public class SyncExecuteTriggerService extends StandInCommand {
}
