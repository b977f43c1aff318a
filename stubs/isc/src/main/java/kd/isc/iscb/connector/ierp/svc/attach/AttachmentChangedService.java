// Stand-in (stubs/isc): connector command AttachmentChangedService, whose engine was not shipped.
package kd.isc.iscb.connector.ierp.svc.attach;

import kd.isc.iscb.connector.ierp.svc.StandInCommand;

public class AttachmentChangedService extends StandInCommand {
}
