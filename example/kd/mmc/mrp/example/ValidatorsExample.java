/*
 * Does the host's part for the three validators: builds records, hands them with an operate key
 * to each validator, calls validate() and prints the error messages of each record.
 */
package kd.mmc.mrp.example;

import java.sql.Date;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mmc.mrp.opplugin.planexecute.XPlanOrderChangeValidator;
import kd.mmc.mrp.opplugin.pls.validator.CompleteResultValidator;
import kd.mmc.mrp.opplugin.pls.validator.SchemeSaveValidator;

/**
 * Runs all three validators over hand-built records and prints one line per record, showing
 * "passed" when no message was added for it.
 */
public class ValidatorsExample {

    /**
     * The schemes go through both scheme validators first. The plan orders and one existing change
     * are then put in the store, and the same three changes run once with the submit key and once
     * with the audit key.
     */
    public static void main(String[] args) {
        DynamicObject material = new DynamicObject().set("id", 100L)
                .set("masterid", new DynamicObject().set("number", "M-01"));
        DynamicObject workCenter = new DynamicObject().set("id", 1001L);
        // Meets every rule the scheme tests check: the class system is on and set, and the one
        // category row has a single nonzero priority. Its work-center row has exactly one
        // part-in-calc row for M-01, whose result 8 is positive, and the second row is outside the
        // calc, so its 0 is ignored.
        DynamicObject goodScheme = new DynamicObject().set("isclasssystem", true)
                .set("classsystem", new DynamicObject().set("id", 5L))
                .set("matcategoryentry", new DynamicObjectCollection(categoryRow(1, material, workCenter, 1)))
                .set("workcenterentry", new DynamicObjectCollection(workCenterRow(workCenter,
                        calcResult(material, true, "8"), calcResult(material, false, "0"))));
        // Breaks each rule: the shift setting is off with no workshift, a type B row has no
        // material group, row 2 repeats priority 1, and two part-in-calc rows for M-01 have
        // results 0 and empty.
        DynamicObject badScheme = new DynamicObject().set("isclasssystem", false)
                .set("matcategoryentry", new DynamicObjectCollection(
                        new DynamicObject().set("seq", 1).set("category", "B"),
                        categoryRow(2, material, workCenter, 1, 1)))
                .set("workcenterentry", new DynamicObjectCollection(workCenterRow(workCenter,
                        calcResult(material, true, "0"), calcResult(material, true, ""))));
        // run reads names by record position, so both arrays must have the same length and order.
        DynamicObject[] schemes = { goodScheme, badScheme };
        String[] schemeNames = { "scheme 1", "scheme 2" };
        run(new SchemeSaveValidator(), "save", schemeNames, schemes);
        run(new CompleteResultValidator(), "save", schemeNames, schemes);

        // store replaces what an entity name holds, so this one call sets both plan orders. Plan
        // order 501 leaves 100 - 30 = 70 to change and carries track id 9; plan order 502 leaves
        // 10 and has no track number.
        BusinessDataServiceHelper.store("mrp_planorder",
                new DynamicObject().set("id", 501L).set("orderqty", 100).set("dropqty", 30)
                        .set("availabledate", Date.valueOf("2026-12-10"))
                        .set("tracknumber", new DynamicObject().set("id", 9L)),
                new DynamicObject().set("id", 502L).set("orderqty", 10).set("dropqty", 0)
                        .set("availabledate", Date.valueOf("2026-12-10")));
        // An existing manual change in status A on source 502, which makes change 3 clash at
        // submit but not at audit.
        BusinessDataServiceHelper.store("mrp_xplanorder",
                new DynamicObject().set("id", 900L).set("sourceid", 502L).set("issysgen", false).set("billstatus", "A"));
        // Change 1 fits plan order 501 (50 of 70, dated before its available date). Change 2 then
        // has only 70 - 50 = 20 left, so 30 is too much, and being type B it would need a date
        // after the available date. Change 3 is a direct transfer where neither it nor plan order
        // 502 has a track number.
        DynamicObject[] changes = {
                change(1L, 501L, 50, "A", "2026-12-01"),
                change(2L, 501L, 30, "B", "2026-12-01"),
                change(3L, 502L, 5, "D", null) };
        String[] changeNames = { "change 1", "change 2", "change 3" };
        run(new XPlanOrderChangeValidator(), "submit", changeNames, changes);
        run(new XPlanOrderChangeValidator(), "audit", changeNames, changes);
    }

    private static DynamicObject categoryRow(int seq, DynamicObject material, DynamicObject workCenter,
                                             int... priorities) {
        DynamicObjectCollection workCenters = new DynamicObjectCollection();
        for (int priority : priorities) {
            workCenters.add(new DynamicObject().set("workcenter", workCenter).set("priority", priority));
        }
        return new DynamicObject().set("seq", seq).set("category", "A").set("material", material)
                .set("workcentersubentry", workCenters);
    }

    private static DynamicObject workCenterRow(DynamicObject workCenter, DynamicObject... calcResults) {
        return new DynamicObject().set("seq", 1).set("workcenter_number", workCenter)
                .set("calcresultsubentry", new DynamicObjectCollection(calcResults));
    }

    private static DynamicObject calcResult(DynamicObject material, boolean partInCalc, String completeResult) {
        return new DynamicObject().set("category_2", "A").set("material_2", material)
                .set("ispartincalc_1", partInCalc).set("completeresult", completeResult);
    }

    /**
     * A null changeDate stays null; any other text must be in the yyyy-mm-dd form Date.valueOf
     * accepts, or it throws IllegalArgumentException.
     */
    private static DynamicObject change(long id, long sourceId, int changeQty, String changeType, String changeDate) {
        return new DynamicObject().set("id", id).set("sourceid", sourceId).set("issysgen", false)
                .set("changeqty", changeQty).set("changetype", changeType)
                .set("changedate", changeDate == null ? null : Date.valueOf(changeDate));
    }

    /**
     * Messages are kept by wrapper identity, so they must be read back through the same
     * ExtendedDataEntity objects handed to the validator; wrapping the records again would find
     * none.
     */
    private static void run(AbstractValidator validator, String operateKey, String[] names, DynamicObject... records) {
        ExtendedDataEntity[] dataEntities = Arrays.stream(records).map(ExtendedDataEntity::new)
                .toArray(ExtendedDataEntity[]::new);
        validator.setDataEntities(dataEntities);
        validator.setOperateKey(operateKey);
        validator.validate();
        System.out.println(validator.getClass().getSimpleName() + " (" + operateKey + "):");
        for (int i = 0; i < dataEntities.length; i++) {
            List<String> errors = validator.getErrorMessages(dataEntities[i]);
            System.out.println("  " + names[i] + ": " + (errors.isEmpty() ? "passed" : String.join(" | ", errors)));
        }
    }
}
