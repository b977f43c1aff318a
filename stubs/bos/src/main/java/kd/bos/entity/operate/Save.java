package kd.bos.entity.operate;

import kd.bos.form.operate.AbstractOperate;

/**
 * Host stand-in: the save operation; the host stores the form's data object.
 */
public class Save extends AbstractOperate {
}
