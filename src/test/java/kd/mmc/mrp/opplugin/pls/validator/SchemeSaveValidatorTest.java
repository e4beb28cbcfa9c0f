/*
 * Checks the scheme-save validator on schemes built from category rows, each with work-center
 * subrows of priorities, and from work-center rows of calc rows. Every work-center reference is
 * CENTER, so calc rows are told apart by material or group number. The default scheme has the
 * shift setting off and a workshift set, so it passes the shift check unless a test changes that.
 */
package kd.mmc.mrp.opplugin.pls.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.mmc.mrp.opplugin.HostRun;

class SchemeSaveValidatorTest {

    /**
     * MATERIAL's number M-01 is reached through its masterid record, while GROUP carries G-01
     * directly; the expected messages name these numbers.
     */
    static final DynamicObject MATERIAL = new DynamicObject().set("id", 100L)
            .set("masterid", new DynamicObject().set("number", "M-01"));
    static final DynamicObject GROUP = new DynamicObject().set("id", 200L).set("number", "G-01");
    static final DynamicObject CENTER = new DynamicObject().set("id", 1001L);
    static final String ONE_MATERIAL_ROW = "“工作中心分录”第1行,“计算结果项子分录”物料“M-01”有且只有一行能参与排程计算。";

    static DynamicObject scheme(DynamicObjectCollection categories, DynamicObject... workCenters) {
        return new DynamicObject().set("isclasssystem", false).set("workshift", new DynamicObject().set("id", 7L))
                .set("matcategoryentry", categories).set("workcenterentry", new DynamicObjectCollection(workCenters));
    }

    /**
     * Type A stores the item as material and any other type as materialgroup; with no priorities
     * the row has no work-center subrows.
     */
    static DynamicObject category(int seq, String category, DynamicObject item, int... priorities) {
        DynamicObjectCollection centers = new DynamicObjectCollection();
        for (int priority : priorities) {
            centers.add(new DynamicObject().set("workcenter", CENTER).set("priority", priority));
        }
        return new DynamicObject().set("seq", seq).set("category", category)
                .set("A".equals(category) ? "material" : "materialgroup", item).set("workcentersubentry", centers);
    }

    static DynamicObject center(int seq, DynamicObject... calcResults) {
        return new DynamicObject().set("seq", seq).set("workcenter_number", CENTER)
                .set("calcresultsubentry", new DynamicObjectCollection(calcResults));
    }

    /**
     * Type A refers to MATERIAL under material_2 and any other type to GROUP under
     * materialgroup_2, so all type A rows share one number and all others share another.
     */
    static DynamicObject calc(String category, boolean partInCalc) {
        return new DynamicObject().set("category_2", category).set("ispartincalc_1", partInCalc)
                .set("A".equals(category) ? "material_2" : "materialgroup_2", "A".equals(category) ? MATERIAL : GROUP);
    }

    static List<String> errors(DynamicObject scheme) {
        return HostRun.errors(new SchemeSaveValidator(), "save", scheme).get(0);
    }

    /**
     * The faulty scheme expects four messages in this order: shift missing, row 1 with no
     * material, row 2 repeating priority 3, and two part-in-calc rows for M-01. The valid scheme
     * has one part-in-calc row per number.
     */
    @Test
    void validSchemePassesAndFaultySchemeGetsEachError() {
        DynamicObject valid = scheme(new DynamicObjectCollection(category(1, "A", MATERIAL, 1)),
                center(1, calc("A", true), calc("A", false), calc("B", true)));
        DynamicObject faulty = scheme(new DynamicObjectCollection(category(1, "A", null), category(2, "A", MATERIAL, 3, 3)),
                center(1, calc("A", true), calc("A", true)));
        faulty.set("workshift", null);
        List<List<String>> errors = HostRun.errors(new SchemeSaveValidator(), "save", valid, faulty);
        assertEquals(List.of(), errors.get(0));
        assertEquals(List.of("未启用班制时，“班次”为必填项。", "请填写“物料类别分录”第1行:“物料”。",
                "“物料类别分录”第2行,“工作中心子分录”存在相同的优先级: 3", ONE_MATERIAL_ROW), errors.get(1));
    }

    /**
     * The class system is required once the setting is on. With it set, a null workshift passes,
     * so workshift is only needed with the setting off.
     */
    @Test
    void shiftSettingRequiredDependsOnIsClassSystem() {
        DynamicObject withShifts = scheme(new DynamicObjectCollection()).set("isclasssystem", true);
        assertEquals(List.of("启用班制时，“班制”为必填项。"), errors(withShifts));
        withShifts.set("classsystem", new DynamicObject().set("id", 5L)).set("workshift", null);
        assertEquals(List.of(), errors(withShifts));
    }

    /**
     * Row 4 repeats priority 2, yet only the missing group is reported.
     */
    @Test
    void categoryRowWithoutMaterialGroupIsReportedAndSkipsItsWorkCenters() {
        DynamicObject row = category(4, "B", null, 2, 2);
        assertEquals(List.of("请填写“物料类别分录”第4行:“物料控制组”。"), errors(scheme(new DynamicObjectCollection(row))));
    }

    /**
     * A repeated priority 1 is reported once. Priority 0 may repeat, and the same priority in two
     * different rows is allowed.
     */
    @Test
    void nonzeroPriorityMustBeUniqueWithinOneCategoryRow() {
        assertEquals(List.of("“物料类别分录”第1行,“工作中心子分录”存在相同的优先级: 1"),
                errors(scheme(new DynamicObjectCollection(category(1, "A", MATERIAL, 1, 2, 1)))));
        assertEquals(List.of(), errors(scheme(new DynamicObjectCollection(
                category(1, "A", MATERIAL, 0, 0, 1), category(2, "B", GROUP, 1)))));
    }

    /**
     * With priority 0 on the material's category row, two part-in-calc rows for it go unreported;
     * with priority 1 they are reported. In one batch, each scheme keeps its own result.
     */
    @Test
    void priorityZeroPairIsSkippedByCalcResultCheck() {
        DynamicObject skipped = scheme(new DynamicObjectCollection(category(1, "A", MATERIAL, 0)),
                center(1, calc("A", true), calc("A", true)));
        assertEquals(List.of(), errors(skipped));
        DynamicObject counted = scheme(new DynamicObjectCollection(category(1, "A", MATERIAL, 1)),
                center(1, calc("A", true), calc("A", true)));
        assertEquals(List.of(List.of(), List.of(ONE_MATERIAL_ROW)),
                HostRun.errors(new SchemeSaveValidator(), "save", skipped, counted));
    }

    /**
     * Having no part-in-calc row is an error too, and the message uses the failing work-center
     * row's seq. The same material appearing once in each of two work-center rows passes.
     */
    @Test
    void exactlyOnePartInCalcRowPerWorkCenterAndNumber() {
        assertEquals(List.of(ONE_MATERIAL_ROW), errors(scheme(new DynamicObjectCollection(), center(1, calc("A", false)))));
        assertEquals(List.of("“工作中心分录”第2行,“计算结果项子分录”物料控制组“G-01”有且只有一行能参与排程计算。"),
                errors(scheme(new DynamicObjectCollection(), center(1, calc("B", true)), center(2, calc("B", true), calc("B", true)))));
        assertEquals(List.of(), errors(scheme(new DynamicObjectCollection(),
                center(1, calc("A", true)), center(2, calc("A", true)))));
    }
}
