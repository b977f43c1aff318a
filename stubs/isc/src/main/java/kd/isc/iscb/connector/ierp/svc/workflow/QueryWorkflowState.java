// Stand-in (stubs/isc): connector command QueryWorkflowState, whose engine was not shipped.
package kd.isc.iscb.connector.ierp.svc.workflow;

import kd.isc.iscb.connector.ierp.svc.StandInCommand;

public class QueryWorkflowState extends StandInCommand {
}
