/*
 * Records a link from a source bill to a target bill as a botp_billtracker row and saves it at
 * once.
 */
package kd.fi.cas.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

//单据关联关系
public class CasBotpHelper {

    /**
     * 记录源单到目标单的关联
     */
    public static void saveRelation(String srcEntity, Long srcId, String tgtEntity, Long tgtId) {
        DynamicObject relation = BusinessDataServiceHelper.newDynamicObject("botp_billtracker");
        relation.set("sbillentity", srcEntity);
        relation.set("sbillid", srcId);
        relation.set("tbillentity", tgtEntity);
        relation.set("tbillid", tgtId);
        // Each call saves a new row, so calling twice with the same pair stores two links.
        SaveServiceHelper.save(new DynamicObject[]{relation});
    }
}
