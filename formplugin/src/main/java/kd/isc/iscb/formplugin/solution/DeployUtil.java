/*
 * Both entry points load the solution-centre record by id and deploy through a
 * DeployResourceFromSolution built on the solution's number. Both then go through done, which
 * saves the deploy history and shows the deployed count. The plugin parameter is taken but not
 * read here.
 */
package kd.isc.iscb.formplugin.solution;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.isc.iscb.platform.core.solution.SolutionUtil;
import kd.isc.iscb.platform.core.solution.resources.DeployResourceFromSolution;

/**
 * Deploys a solution of the solution centre, whole or the chosen main resources with what they
 * depend on, then records the deployment.
 */
public class DeployUtil {

    /**
     * The solutionId must name a stored solution, because a null record fails at getString before
     * anything is deployed.
     */
    public static void deploy(IFormView view, AbstractFormPlugin plugin, long solutionId) {
        DynamicObject solution = BusinessDataServiceHelper.loadSingle(solutionId, "isc_solution_center");
        DeployResourceFromSolution deploys = new DeployResourceFromSolution(solution.getString("number"));
        // For a whole deploy, the main and referenced resource lists both come from the same
        // deployer that deploys them.
        done(view, solution, deploys.deploy(deploys.getMainResources(), deploys.getRefResources()));
    }

    public static void deployBySelect(IFormView view, AbstractFormPlugin plugin, long solutionId, List<DynamicObject> mains, List<DynamicObject> refs) {
        DynamicObject solution = BusinessDataServiceHelper.loadSingle(solutionId, "isc_solution_center");
        // Only the caller's chosen mains and refs are passed in, so the deployer's own resource
        // lists are not read.
        done(view, solution, new DeployResourceFromSolution(solution.getString("number")).deploy(mains, refs));
    }

    private static void done(IFormView view, DynamicObject solution, int count) {
        // The history is saved before the notice, and the count shown is the value that deploy
        // returned.
        SolutionUtil.saveDeployHistory(solution);
        view.showSuccessNotification(String.format(ResManager.loadKDString("部署完成，共部署%s个资源。", "DeployUtil_0", "isc-iscb-platform-formplugin", new Object[0]), count));
    }
}
