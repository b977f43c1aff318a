package kd.isc.iscb.platform.core.connector.self;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.isc.iscb.util.except.IscBizException;

/**
 * Business actions on this environment's own data objects.
 */
public class DoBizAction {

	/**
	 * The id of the one object of the entity whose candidate key fields (judgeFields "$") equal
	 * those in data; null when none does.
	 */
	public static Object queryPrimaryKey(String entity, Map<String, Object> data, Map<String, List<String>> judgeFields) {
		List<String> fields = judgeFields == null ? null : judgeFields.get("$");
		if (fields == null || fields.isEmpty()) {
			throw new IscBizException(String.format(ResManager.loadKDString("未指定%s的候选键。", "DoBizAction_0", "isc-iscb-platform-core", new Object[0]), entity));
		}
		QFilter filter = null;
		for (String field : fields) {
			Object value = data.get(field);
			if (value == null) {
				throw new IscBizException(String.format(ResManager.loadKDString("目标字段（%s）值为空！", "DoBizAction_1", "isc-iscb-platform-core", new Object[0]), field));
			}
			filter = filter == null ? new QFilter(field, "=", value) : filter.and(field, "=", value);
		}
		DynamicObjectCollection rows = QueryServiceHelper.query(entity, "id", new QFilter[] { filter });
		if (rows.size() > 1) {
			throw new IscBizException(String.format(ResManager.loadKDString("根据候选键%1$s查询到%2$s条%3$s数据。", "DoBizAction_2", "isc-iscb-platform-core", new Object[0]), fields, rows.size(), entity));
		}
		return rows.isEmpty() ? null : rows.get(0).get("id");
	}
}
