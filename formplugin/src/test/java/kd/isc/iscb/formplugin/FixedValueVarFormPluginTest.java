/*
 * Opens the fixed-value variable form and checks that it records nothing while open. After
 * closing, its record holds only closed=true.
 */
package kd.isc.iscb.formplugin;

import static kd.isc.iscb.formplugin.DataCopyExecutionListPluginTest.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.stub.HostView;

/** The fixed-value variable form opens and closes with the default behaviour only. */
public class FixedValueVarFormPluginTest {

    @Test
    public void opensWithTheDefaultBehaviour() {
        HostView view = openForm("isc_fixed_value_var", null, OperationStatus.ADDNEW);
        // The record is empty, so opening adds no data, controls, messages or shown forms.
        assertTrue(view.record().isEmpty());
        view.close();
        assertEquals("{closed=true}", view.record().toString());
    }
}
