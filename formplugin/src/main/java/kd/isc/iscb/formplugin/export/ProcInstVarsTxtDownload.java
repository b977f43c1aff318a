/*
 * Narrows the text export to chosen variables: buildLog is redirected to buildLogByVars, each
 * entry's JSON body is only the var_data map, and each entry is named by its instance number
 * alone.
 */
package kd.isc.iscb.formplugin.export;

import java.util.List;
import java.util.Map;

/**
 * 仅导出指定变量的流程实例文本文件
 */
public class ProcInstVarsTxtDownload extends ProcInstTxtDownload {
	private List<String> vars;

	public ProcInstVarsTxtDownload(List<Object> instIds, List<String> vars) {
		super(instIds);
		this.vars = vars;
	}

	@Override
	protected Map<String, Object> buildLog(Object id) {
		return buildLogByVars(id, vars);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Map<String, Object> getLog(Map<String, Object> log) {
		return (Map<String, Object>) log.get("var_data");
	}

	@Override
	protected String getFileName(Map<String, Object> log) {
		return log.get("proc_number") + ".txt";
	}

}
