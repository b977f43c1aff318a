package kd.bos.stub;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.filter.FilterContainer;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.Modify;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * Host stand-in: the form host. A form is opened by its id from its layout, the classpath file
 * {@code /forms/<formId>.properties}: {@code plugin} names the plug-in class (several: comma-separated),
 * every other key is a control key whose value is the control's type (a simple name from
 * kd.bos.form.control, kd.bos.ext.form.control, kd.bos.list or kd.bos.filter). The view runs the
 * events of the user's actions and records what the plug-ins did.
 */
public class HostView implements IListView {

	private static final String[] CONTROL_PACKAGES = { "kd.bos.form.control.", "kd.bos.ext.form.control.", "kd.bos.list.", "kd.bos.filter." };

	private final FormShowParameter parameter;

	private final List<AbstractFormPlugin> plugins = new ArrayList<AbstractFormPlugin>();

	private final Map<String, Control> controls = new LinkedHashMap<String, Control>();

	private final HostModel model;

	private final ControlFilters controlFilters = new ControlFilters();

	private final List<HostView> children = new ArrayList<HostView>();

	private ConfirmCallBackListener confirm;

	private final List<String> notifications = new ArrayList<String>();

	private final List<String> messages = new ArrayList<String>();

	private final Map<String, Boolean> visible = new LinkedHashMap<String, Boolean>();

	private final Map<String, Boolean> enabled = new LinkedHashMap<String, Boolean>();

	private final Map<String, Map<String, Object>> controlMetadata = new LinkedHashMap<String, Map<String, Object>>();

	private final Map<String, Object> data = new LinkedHashMap<String, Object>();

	private final List<FormShowParameter> shownForms = new ArrayList<FormShowParameter>();

	private final List<String> openedUrls = new ArrayList<String>();

	private final List<Object> returnedData = new ArrayList<Object>();

	private boolean closed;

	/** Opens a form: registerListener, (list) filter set-up, afterCreateNewData or the stored data, beforeBindData, afterBindData. */
	public static HostView open(FormShowParameter parameter) {
		Properties layout = layout(parameter.getFormId());
		if (layout == null) {
			throw new IllegalArgumentException("no layout for form " + parameter.getFormId());
		}
		HostView view = new HostView(parameter, layout);
		EventObject e = new EventObject(view);
		for (AbstractFormPlugin plugin : view.plugins) {
			plugin.registerListener(e);
		}
		FilterContainer container = null;
		for (Control control : view.controls.values()) {
			container = control instanceof FilterContainer ? (FilterContainer) control : container;
		}
		for (AbstractFormPlugin plugin : view.plugins) {
			if (plugin instanceof AbstractListPlugin) {
				((AbstractListPlugin) plugin).filterContainerInit(new FilterContainerInitArgs(container));
				((AbstractListPlugin) plugin).setFilter(new SetFilterEvent(view));
			}
		}
		if (container != null) {
			for (FilterContainerInitListener listener : container.getFilterContainerInitListeners()) {
				listener.filterContainerInit(new FilterContainerInitEvent(container));
			}
		}
		Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
		if (pk != null) {
			DynamicObject stored = Store.get(parameter.getFormId(), pk);
			if (stored == null) {
				throw new IllegalArgumentException("no " + parameter.getFormId() + " with id " + pk);
			}
			view.model.setDataEntity(stored);
		} else {
			for (AbstractFormPlugin plugin : view.plugins) {
				plugin.afterCreateNewData(e);
			}
		}
		view.bindData();
		return view;
	}

	static Properties layout(String formId) {
		try (InputStream in = HostView.class.getResourceAsStream("/forms/" + formId + ".properties")) {
			if (in == null) {
				return null;
			}
			Properties layout = new Properties();
			layout.load(in);
			return layout;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private HostView(FormShowParameter parameter, Properties layout) {
		this.parameter = parameter;
		this.model = new HostModel(this, new DynamicObject(parameter.getFormId()));
		for (String key : layout.stringPropertyNames()) {
			if (!"plugin".equals(key)) {
				Control control = (Control) instance(layout.getProperty(key).trim(), CONTROL_PACKAGES);
				control.setKey(key);
				control.setView(this);
				controls.put(key, control);
			}
		}
		for (String className : layout.getProperty("plugin", "").split(",")) {
			if (!className.trim().isEmpty()) {
				AbstractFormPlugin plugin = (AbstractFormPlugin) instance(className.trim(), new String[] { "" });
				plugin.setView(this);
				plugins.add(plugin);
			}
		}
	}

	private static Object instance(String type, String[] packages) {
		for (String pkg : packages) {
			try {
				return Class.forName(type.contains(".") ? type : pkg + type).getDeclaredConstructor().newInstance();
			} catch (ClassNotFoundException e) {
				// try the next package
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException("unknown type " + type);
	}

	private void bindData() {
		EventObject e = new EventObject(this);
		for (AbstractFormPlugin plugin : plugins) {
			plugin.beforeBindData(e);
		}
		for (AbstractFormPlugin plugin : plugins) {
			plugin.afterBindData(e);
		}
	}

	List<AbstractFormPlugin> plugins() {
		return plugins;
	}

	/** Records the current value of a property or entry as shown to the user. */
	void shown(String key) {
		Object value = model.getDataEntity().get(key);
		if (value instanceof DynamicObjectCollection) {
			List<Object> rows = new ArrayList<Object>();
			for (DynamicObject row : (DynamicObjectCollection) value) {
				rows.add(new LinkedHashMap<String, Object>(row.getValues()));
			}
			value = rows;
		}
		data.put(key, value);
	}

	private Control control(String key) {
		Control control = controls.get(key);
		if (control == null) {
			throw new IllegalArgumentException("form " + parameter.getFormId() + " has no control " + key);
		}
		return control;
	}

	// ---- the user's actions ----

	/** The form the user now works in: the last form shown from this one that is still open, or this one. */
	public HostView active() {
		for (int i = children.size() - 1; i >= 0; i--) {
			if (!children.get(i).closed) {
				return children.get(i).active();
			}
		}
		return this;
	}

	public void click(String key) {
		Control control = control(key);
		for (ClickListener listener : new ArrayList<ClickListener>(control.getClickListeners())) {
			listener.click(new EventObject(control));
		}
	}

	/** Selects the rows of a grid, as clicked one after another; the row click is of the last. */
	public void clickRow(String gridKey, int... rows) {
		EntryGrid grid = (EntryGrid) control(gridKey);
		grid.selectRows(rows);
		for (RowClickEventListener listener : grid.getRowClickListeners()) {
			listener.entryRowClick(new RowClickEvent(grid, rows[rows.length - 1]));
		}
	}

	public void doubleClickRow(String gridKey, int row) {
		EntryGrid grid = (EntryGrid) control(gridKey);
		grid.selectRows(row);
		for (RowClickEventListener listener : grid.getRowClickListeners()) {
			listener.entryRowDoubleClick(new RowClickEvent(grid, row));
		}
	}

	public void clickTreeNode(String treeKey, String nodeId) {
		TreeView tree = (TreeView) control(treeKey);
		TreeNode node = tree.getNode(nodeId);
		if (node == null) {
			throw new IllegalArgumentException("tree " + treeKey + " has no node " + nodeId);
		}
		for (TreeNodeClickListener listener : tree.getTreeNodeClickListeners()) {
			listener.treeNodeClick(new TreeNodeEvent(tree, node.getParentid(), nodeId));
		}
	}

	/** The user changes a value of the form's data. */
	public void setValue(String name, Object value) {
		model.setValue(name, value);
	}

	/**
	 * Runs an operation on the selected rows: beforeDoOperation; unless cancelled, the operation's own
	 * work (save stores the form's data, refresh reloads it, enable and disable set the stored
	 * record's enable to "1" or "0") and afterDoOperation with the selected
	 * ids (none selected: the form's own id) as success ids.
	 */
	public void operate(String operateKey, Object... selectedIds) {
		AbstractOperate operate = "save".equals(operateKey) ? new Save() : "modify".equals(operateKey) ? new Modify() : new AbstractOperate() {
		};
		operate.setOperateKey(operateKey);
		for (Object id : selectedIds) {
			operate.getListSelectedData().add(new ListSelectedRow(id));
		}
		BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate, operate.getListSelectedData());
		for (AbstractFormPlugin plugin : plugins) {
			plugin.beforeDoOperation(before);
		}
		if (before.isCancel()) {
			return;
		}
		List<Object> successIds = new ArrayList<Object>(Arrays.asList(selectedIds));
		Object pk = model.getDataEntity().getPkValue();
		if (operate instanceof Save) {
			successIds = new ArrayList<Object>(Collections.singletonList(Store.save(model.getDataEntity())));
		} else if (successIds.isEmpty() && pk != null) {
			successIds.add(pk);
		}
		DynamicObject stored = pk == null ? null : Store.get(parameter.getFormId(), pk);
		if (stored != null && ("enable".equals(operateKey) || "disable".equals(operateKey))) {
			stored.set("enable", "enable".equals(operateKey) ? "1" : "0");
			Store.save(stored);
			model.getDataEntity().set("enable", stored.get("enable"));
		}
		if ("refresh".equals(operateKey) && stored != null) {
			model.setDataEntity(stored);
			bindData();
		}
		AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, new OperationResult(successIds));
		for (AbstractFormPlugin plugin : plugins) {
			plugin.afterDoOperation(after);
		}
	}

	/**
	 * Clicks a hyperlink cell. On a bill list (row = the row's primary key) the list plug-ins get
	 * billListHyperLinkClick and, unless one cancels, the list shows the row's bill; then the list's
	 * listeners. On an entry grid its listeners get the click.
	 */
	public void clickHyperlink(String controlKey, String fieldName, int rowIndex, Object pk) {
		Control control = control(controlKey);
		if (control instanceof BillList) {
			BillList list = (BillList) control;
			list.setCurrentSelectedRowInfo(new ListSelectedRow(pk));
			BillListHyperLinkClickEvent event = new BillListHyperLinkClickEvent(list, fieldName, rowIndex, list.getCurrentSelectedRowInfo());
			HyperLinkClickArgs args = new HyperLinkClickArgs(event);
			boolean listForm = false;
			for (AbstractFormPlugin plugin : plugins) {
				if (plugin instanceof AbstractListPlugin) {
					listForm = true;
					((AbstractListPlugin) plugin).billListHyperLinkClick(args);
				}
			}
			if (listForm && !args.isCancel()) {
				BillShowParameter bill = new BillShowParameter();
				bill.setFormId(parameter.getFormId());
				bill.setPkId(pk);
				bill.setStatus(OperationStatus.VIEW);
				showForm(bill);
			}
			for (HyperLinkClickListener listener : list.getHyperClickListeners()) {
				listener.hyperLinkClick(event);
			}
		} else {
			HyperLinkClickEvent event = new HyperLinkClickEvent(control, fieldName, rowIndex);
			for (HyperLinkClickListener listener : ((EntryGrid) control).getHyperClickListeners()) {
				listener.hyperLinkClick(event);
			}
		}
	}

	/** The user answers the confirm box last shown. */
	public void answerConfirm(MessageBoxResult result) {
		ConfirmCallBackListener listener = confirm;
		if (listener == null) {
			throw new IllegalStateException("no confirm box is open");
		}
		confirm = null;
		listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(this, listener.getCallBackId(), result));
	}

	// ---- the record ----

	/** What the plug-ins did, by kind; kinds with nothing in them are left out. */
	public Map<String, Object> record() {
		Map<String, Object> record = new LinkedHashMap<String, Object>();
		put(record, "notifications", notifications);
		put(record, "messages", messages);
		put(record, "visible", visible);
		put(record, "enabled", enabled);
		put(record, "controls", controlMetadata);
		put(record, "data", data);
		put(record, "shownForms", shownForms);
		put(record, "openedUrls", openedUrls);
		put(record, "returnedData", returnedData);
		if (closed) {
			record.put("closed", true);
		}
		return record;
	}

	private static void put(Map<String, Object> record, String kind, Object value) {
		if (!(value instanceof Map ? ((Map<?, ?>) value).isEmpty() : ((List<?>) value).isEmpty())) {
			record.put(kind, value);
		}
	}

	/** The forms shown from this one that the host opened (those with a layout). */
	public List<HostView> getChildren() {
		return children;
	}

	// ---- IFormView ----

	@SuppressWarnings("unchecked")
	@Override
	public <T extends Control> T getControl(String key) {
		return (T) controls.get(key);
	}

	@Override
	public HostModel getModel() {
		return model;
	}

	@Override
	public FormShowParameter getFormShowParameter() {
		return parameter;
	}

	@Override
	public ControlFilters getControlFilters() {
		return controlFilters;
	}

	@Override
	public void updateView(String keys) {
		for (String key : keys.split(",")) {
			if (model.getDataEntity().getValues().containsKey(key.trim())) {
				shown(key.trim());
			}
		}
	}

	@Override
	public void setVisible(Boolean visible, String... keys) {
		for (String key : keys) {
			this.visible.put(key, visible);
		}
	}

	@Override
	public void setEnable(Boolean enable, String... keys) {
		for (String key : keys) {
			enabled.put(key, enable);
		}
	}

	@Override
	public void setEnable(Boolean enable, int row, String... keys) {
		for (String key : keys) {
			enabled.put(key + "[" + row + "]", enable);
		}
	}

	@Override
	public void updateControlMetadata(String key, Map<String, Object> metadata) {
		Map<String, Object> current = controlMetadata.get(key);
		if (current == null) {
			current = new LinkedHashMap<String, Object>();
			controlMetadata.put(key, current);
		}
		current.putAll(metadata);
	}

	@Override
	public void showTipNotification(String message) {
		notifications.add("tip: " + message);
	}

	/**
	 * The display time in millis is dropped, and the tip is recorded just as the one-argument form
	 * records it. On the platform, millis sets how long the tip stays on screen.
	 */
	@Override
	public void showTipNotification(String message, int millis) {
		showTipNotification(message);
	}

	@Override
	public void showSuccessNotification(String message) {
		notifications.add("success: " + message);
	}

	/**
	 * The millis argument is dropped here too. On the platform it sets how long the notice stays
	 * on screen.
	 */
	@Override
	public void showSuccessNotification(String message, int millis) {
		showSuccessNotification(message);
	}

	@Override
	public void showErrorNotification(String message) {
		notifications.add("error: " + message);
	}

	@Override
	public void showMessage(String message) {
		messages.add(message);
	}

	@Override
	public void showErrMessage(String details, String message) {
		messages.add("error: " + message);
	}

	@Override
	public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
		messages.add("confirm " + options + ": " + message);
		confirm = listener;
	}

	/**
	 * Records the shown form. A dialog (not a bill or list) that has a layout the host opens too, as a
	 * child of this view.
	 */
	@Override
	public void showForm(FormShowParameter parameter) {
		shownForms.add(parameter);
		if (parameter.getClass() == FormShowParameter.class && layout(parameter.getFormId()) != null) {
			children.add(open(parameter));
		}
	}

	@Override
	public void openUrl(String url) {
		openedUrls.add(url);
	}

	@Override
	public void invokeOperation(String operateKey) {
		operate(operateKey);
	}

	@Override
	public void returnDataToParent(Object data) {
		returnedData.add(data);
	}

	@Override
	public void close() {
		if (closed) {
			return;
		}
		BeforeClosedEvent e = new BeforeClosedEvent(this);
		for (AbstractFormPlugin plugin : plugins) {
			plugin.beforeClosed(e);
		}
		closed = true;
		CloseCallBack callBack = parameter.getCloseCallBack();
		if (callBack != null) {
			Object returned = returnedData.isEmpty() ? null : returnedData.get(returnedData.size() - 1);
			callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returned));
		}
	}
}
