package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

/**
 * Host stand-in: the view of an open form, through which a plug-in shows things to the user.
 */
public interface IFormView {

	/** The control with the key named in the form's layout, or null. */
	<T extends Control> T getControl(String key);

	IDataModel getModel();

	FormShowParameter getFormShowParameter();

	/** Shows the current data of the named properties or entries (comma-separated keys). */
	void updateView(String keys);

	void setVisible(Boolean visible, String... keys);

	void setEnable(Boolean enable, String... keys);

	void setEnable(Boolean enable, int row, String... keys);

	void updateControlMetadata(String key, Map<String, Object> metadata);

	void showTipNotification(String message);

	void showTipNotification(String message, int millis);

	void showSuccessNotification(String message);

	void showSuccessNotification(String message, int millis);

	void showErrorNotification(String message);

	void showMessage(String message);

	/** An error message box: the message, with the details (e.g. a stack trace) behind it. */
	void showErrMessage(String details, String message);

	void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

	void showForm(FormShowParameter parameter);

	void openUrl(String url);

	void invokeOperation(String operateKey);

	void returnDataToParent(Object data);

	/** Closes the form: beforeClosed, then the close callback of the form that showed it. */
	void close();
}
