// Stand-in (stubs/isc): connector command EventHandleService, whose engine was not shipped.
package kd.isc.iscb.connector.ierp.svc.event;

import kd.isc.iscb.connector.ierp.svc.StandInCommand;

public class EventHandleService extends StandInCommand {
}
