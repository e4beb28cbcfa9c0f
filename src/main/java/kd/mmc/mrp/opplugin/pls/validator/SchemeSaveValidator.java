/*
 * Checks a scheduling scheme before save with three checks run in a fixed order for each record:
 * shift settings, material category rows, then calculation result rows. The collections created in
 * validate are shared by all records. validateMaterialCategory fills noWorkList with work center
 * and material pairs whose priority is 0, and validateCalcResult then skips those pairs, so the
 * material category check must run first. The count maps are emptied after each work center and
 * uniqueSet after each category row. noWorkList is emptied after each record, so its pairs apply
 * only to the record that gave them.
 */
package kd.mmc.mrp.opplugin.pls.validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * MRP-生产排程方案-保存校验器
 */
public class SchemeSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        Set<Integer> uniqueSet = new HashSet<>();// 存放优先级，用于判断同一行中是否重复
        Map<String, Integer> materialCountMap = new HashMap<>(16);// 存放物料对应分录行记录是否参与排程的数量
        Map<String, Integer> materialGroupCountMap = new HashMap<>(16);// 存放物料组对应分录行记录是否参与排程的数量
        List<String> noWorkList = new ArrayList<>(10);// 存放优先级为0的工作中心+物料id

        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            this.validateWorkShift(extendedDataEntity);
            this.validateMaterialCategory(extendedDataEntity, uniqueSet, noWorkList);// 校验物料类别分录
            this.validateCalcResult(extendedDataEntity, materialCountMap,materialGroupCountMap, noWorkList);
            noWorkList.clear();
        }
    }

    /**
     * 校验基本信息-班制与设置处
     *
     * @param extendedDataEntity 动态对象
     */
    private void validateWorkShift(ExtendedDataEntity extendedDataEntity) {
        // A reference id of 0 means no value was chosen. With shifts enabled a classsystem is
        // required; otherwise a workshift is required.
        Boolean isClassSystem = (Boolean) extendedDataEntity.getValue("isclasssystem");
        Long classSystemId = (Long) extendedDataEntity.getValue("classsystem_id");
        Long workShiftId = (Long) extendedDataEntity.getValue("workshift_id");
        if (isClassSystem && classSystemId == 0L) {
            this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("启用班制时，“班制”为必填项。",
                    "SchemeSaveValidator_5", "mmc-mrp-opplugin", new Object[0]));
        }
        if (!isClassSystem && workShiftId == 0L) {
            this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("未启用班制时，“班次”为必填项。",
                    "SchemeSaveValidator_6", "mmc-mrp-opplugin", new Object[0]));
        }
    }

    /**
     * 校验计算结果子分录
     *
     * @param extendedDataEntity 动态对象
     * @param materialCountMap      存放物料对应分录行记录是否参与排程的数量
     * @param materialGroupCountMap 存放物料组对应分录行记录是否参与排程的数量
     * @param noWorkList            存放工作中心+物料id为工作中心不参与排程的数据
     */
    private void validateCalcResult(ExtendedDataEntity extendedDataEntity, Map<String, Integer> materialCountMap,
                                    Map<String, Integer> materialGroupCountMap, List<String> noWorkList) {
        DynamicObjectCollection workCenterColl = extendedDataEntity.getDataEntity()
                .getDynamicObjectCollection("workcenterentry");

        for (DynamicObject workCenter : workCenterColl) {
            int seq = workCenter.getInt("seq");
            long workCenterId = workCenter.getLong("workcenter_number_id");
            DynamicObjectCollection calcResultColl = workCenter.getDynamicObjectCollection("calcresultsubentry");

            for (DynamicObject calcResult : calcResultColl) {
                String category = calcResult.getString("category_2");// 取物料分类，A为物料，否则为物料组
                // The category picks both the id field and the number field: A reads the material
                // fields, and any other value reads the material group fields.
                String idField = "A".equals(category) ? "material_2_id" : "materialgroup_2_id";
                String numberField = "A".equals(category) ? "material_2.masterid.number" : "materialgroup_2.number";
                Long materialId = calcResult.getLong(idField);
                String materialNumber = calcResult.getString(numberField);
                // 工作中心不参与排程的数据，不参与下面的校验
                if (noWorkList.contains(workCenterId + "_" + materialId)) {
                    continue;
                }
                boolean isPartInCalc = calcResult.getBoolean("ispartincalc_1");// 是否参与排程计算
                // The key uses the number, not the id, for example workcenter 1001 and material
                // M-01 give 1001_M-01.
                String key = Long.toString(workCenterId).concat("_").concat(materialNumber);
                if ("A".equals(category)) {
                    // Rows that do not take part still create a key with count 0, so a combination
                    // where no row takes part is reported as well as one where two or more do.
                    int count = materialCountMap.computeIfAbsent(key, k -> 0);// 通过工作中心和物料，可以定位唯一一行计算结果
                    materialCountMap.put(key, isPartInCalc ? count + 1 : count);
                } else {
                    int count = materialGroupCountMap.computeIfAbsent(key, k -> 0);
                    materialGroupCountMap.put(key, isPartInCalc ? count + 1 : count);
                }
            }

            // 检查materialCountMap和materialGroupCountMap中的计数，确保每个工作中心和物料的组合有且只有一个记录是参与排程计算，否则报错
            for (Map.Entry<String, Integer> entry : materialCountMap.entrySet()) {
                int count = entry.getValue();
                if (count != 1) {
                    // The work center id holds no underscore, so the text after the first one is
                    // the whole number, even if the number has underscores.
                    String key = entry.getKey();
                    // seq is the row number of the current work center, because the maps hold only
                    // that work center's counts.
                    this.addErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString(
                            "“工作中心分录”第%d行,“计算结果项子分录”物料“%s”有且只有一行能参与排程计算。", "SchemeSaveValidator_0",
                            "mmc-mrp-opplugin", new Object[0]), seq,
                            key.substring(key.indexOf('_') + 1)));
                }
            }
            for (Map.Entry<String, Integer> entry : materialGroupCountMap.entrySet()) {
                int count = entry.getValue();
                if (count != 1) {
                    String key = entry.getKey();
                    this.addErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString(
                            "“工作中心分录”第%d行,“计算结果项子分录”物料控制组“%s”有且只有一行能参与排程计算。", "SchemeSaveValidator_1",
                            "mmc-mrp-opplugin", new Object[0]), seq,
                            key.substring(key.indexOf('_') + 1)));
                }
            }

            // Emptying the maps keeps counts from one work center out of the next, so the one-row
            // rule holds per work center.
            materialCountMap.clear();
            materialGroupCountMap.clear();
        }
    }

    /**
     * 校验物料类别分录必填项，并校验优先级字段在同一行记录中是否唯一
     *
     * @param extendedDataEntity 动态对象
     */
    private void validateMaterialCategory(ExtendedDataEntity extendedDataEntity, Set<Integer> uniqueSet, List<String> noWorkList) {
        DynamicObjectCollection materialCategories = extendedDataEntity.getDataEntity()
                .getDynamicObjectCollection("matcategoryentry");
        for (DynamicObject materialCategory : materialCategories) {
            int seq = materialCategory.getInt("seq");
            String category = materialCategory.getString("category");
            // 选物料则取materialId字段，选物料组则取materialGroupId字段
            String idField = "A".equals(category) ? "material_id" : "materialgroup_id";
            String name = "A".equals(category) ? ResManager.loadKDString("物料", "SchemeSaveValidator_7", "mmc-mrp-opplugin",
                    new Object[0]) : ResManager.loadKDString("物料控制组", "SchemeSaveValidator_8", "mmc-mrp-opplugin", new Object[0]);
            // A 0 id means the material or group is empty. The continue skips that row's work
            // center checks and so adds nothing to noWorkList.
            long materialId = materialCategory.getLong(idField);
            if (materialId == 0) {
                this.addErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString(
                        "请填写“物料类别分录”第%d行:“%s”。", "SchemeSaveValidator_9", "mmc-mrp-opplugin", new Object[0]), seq, name));
                continue;
            }
            DynamicObjectCollection workCenters = materialCategory.getDynamicObjectCollection("workcentersubentry");
            for (DynamicObject workCenter : workCenters) {
                long workCenterId = workCenter.getLong("workcenter_id");
                int priority = workCenter.getInt("priority");
                // The id stored here may be a material id or a group id, matching the id that
                // validateCalcResult reads for the same category.
                if (priority == 0) {
                    noWorkList.add(workCenterId + "_" + materialId);
                }
                // Only nonzero priorities must be unique. For example, priorities 1, 2, 1 report
                // 1, while 0, 0 report nothing.
                if (priority != 0 && !uniqueSet.add(priority)) {
                    this.addErrorMessage(extendedDataEntity, String
                            .format(ResManager.loadKDString("“物料类别分录”第%1$d行,“工作中心子分录”存在相同的优先级: %2$d",
                                    "SchemeSaveValidator_4", "mmc-mrp-opplugin", new Object[0]), seq, priority));
                }
            }
            // Emptying the set per category row lets different rows reuse the same priority.
            uniqueSet.clear();
        }
    }
}
