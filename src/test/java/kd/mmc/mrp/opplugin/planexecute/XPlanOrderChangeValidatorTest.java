/*
 * Checks the change validator against two plan orders and any existing changes held in the
 * in-memory store. Because store replaces an entity name's records and the store is static, the
 * setup before each test rewrites both entity names, which clears changes a previous test left.
 * Each test may then store existing changes, runs a batch through HostRun with a fresh validator,
 * and compares each change's messages in the order they were added.
 */
package kd.mmc.mrp.opplugin.planexecute;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mmc.mrp.opplugin.HostRun;

class XPlanOrderChangeValidatorTest {

    static final String PENDING = "存在未审核的变更单。";
    static final String QUANTITY = "数量必须小于等于原计划建议.订单数量-投放数量。";
    static final String EARLIER = "变更类型提前时，可用时间必须小于原计划建议可用时间。";
    static final String LATER = "变更类型延后时，可用时间必须大于原计划建议可用时间。";
    static final String TRACK = "变更类型直接挪用时，跟踪号不能等于原计划建议跟踪号。";

    /**
     * Plan order 501 leaves 100 - 30 = 70 to change and has track id 9; plan order 502 has no drop
     * quantity and no track number.
     */
    @BeforeEach
    void storePlanOrders() {
        BusinessDataServiceHelper.store("mrp_planorder",
                new DynamicObject().set("id", 501).set("orderqty", 100).set("dropqty", 30)
                        .set("availabledate", Date.valueOf("2026-12-10"))
                        .set("tracknumber", new DynamicObject().set("id", 9L)),
                new DynamicObject().set("id", 502).set("orderqty", 10).set("availabledate", Date.valueOf("2026-12-10")));
        BusinessDataServiceHelper.store("mrp_xplanorder");
    }

    /**
     * issysgen is left unset, so getBoolean reads it as false; a null changeDate stays null.
     */
    static DynamicObject change(long id, long sourceId, int changeQty, String changeType, String changeDate) {
        return new DynamicObject().set("id", id).set("sourceid", sourceId).set("changeqty", changeQty)
                .set("changetype", changeType).set("changedate", changeDate == null ? null : Date.valueOf(changeDate));
    }

    static DynamicObject pending(long id, long sourceId, boolean sysGen, String billStatus) {
        return new DynamicObject().set("id", id).set("sourceid", sourceId).set("issysgen", sysGen).set("billstatus", billStatus);
    }

    static List<List<String>> errors(String operateKey, DynamicObject... changes) {
        return HostRun.errors(new XPlanOrderChangeValidator(), operateKey, changes);
    }

    /**
     * Change 1 asks for exactly the 70 left, dated before the available date, and passes. Change 2
     * clashes with pending record 900, asks 11 of 10, and is a direct transfer where neither it
     * nor plan order 502 has a track number.
     */
    @Test
    void validChangePassesAndFaultyOneGetsItsErrors() {
        BusinessDataServiceHelper.store("mrp_xplanorder", pending(900L, 502L, false, "A"));
        assertEquals(List.of(List.of(), List.of(PENDING, QUANTITY, TRACK)),
                errors("submit", change(1L, 501L, 70, "A", "2026-12-01"), change(2L, 502L, 11, "D", null)));
    }

    /**
     * A manual change clashes with manual record 900 in status A only at submit. A
     * system-generated one passes against 900 alone but clashes once system-generated record 901
     * in status B is added.
     */
    @Test
    void pendingChangeOnSameSourceClashesUnlessAuditing() {
        BusinessDataServiceHelper.store("mrp_xplanorder", pending(900L, 501L, false, "A"));
        DynamicObject manual = change(1L, 501L, 0, "C", null);
        DynamicObject sysGen = change(2L, 501L, 0, "C", null).set("issysgen", true);
        assertEquals(List.of(List.of(PENDING), List.of()), errors("submit", manual, sysGen));
        assertEquals(List.of(List.of()), errors("audit", manual));

        BusinessDataServiceHelper.store("mrp_xplanorder", pending(900L, 501L, false, "A"), pending(901L, 501L, true, "B"));
        assertEquals(List.of(List.of(PENDING)), errors("submit", sysGen));
    }

    /**
     * Record 900 in status C does not count, and neither does record 1, which has the id of the
     * change being checked.
     */
    @Test
    void auditedRecordsAndTheBatchItselfAreNotPending() {
        BusinessDataServiceHelper.store("mrp_xplanorder", pending(900L, 501L, false, "C"), pending(1L, 501L, false, "A"));
        assertEquals(List.of(List.of()), errors("submit", change(1L, 501L, 0, "C", null)));
    }

    /**
     * 80 exceeds 70 and leaves it unchanged, 50 passes and leaves 20, so 30 then fails.
     */
    @Test
    void changeQuantityIsLoweredAcrossTheBatchByPassingRowsOnly() {
        assertEquals(List.of(List.of(QUANTITY), List.of(), List.of(QUANTITY)), errors("submit",
                change(1L, 501L, 80, "C", null), change(2L, 501L, 50, "C", null), change(3L, 501L, 30, "C", null)));
    }

    @Test
    void changeTypeIsRequired() {
        assertEquals(List.of(List.of("请填写变更类型。")), errors("submit", change(1L, 501L, 0, " ", null)));
    }

    /**
     * Type A passes only with a date before plan order 501's available date, and type B only with
     * one after it; the same day or no date fails either way.
     */
    @Test
    void earlierNeedsDateBeforeAndLaterNeedsDateAfterAvailableDate() {
        assertEquals(List.of(List.of(), List.of(EARLIER), List.of(EARLIER), List.of(), List.of(LATER), List.of(LATER)),
                errors("submit", change(1L, 501L, 0, "A", "2026-12-09"), change(2L, 501L, 0, "A", "2026-12-10"),
                        change(3L, 501L, 0, "A", null), change(4L, 501L, 0, "B", "2026-12-11"),
                        change(5L, 501L, 0, "B", "2026-12-10"), change(6L, 501L, 0, "B", null)));
    }

    /**
     * Track id 8 passes, and id 9 equals plan order 501's and fails. Change 3 fails because
     * neither it nor plan order 502 has a track number.
     */
    @Test
    void directTransferNeedsAnotherTrackNumber() {
        DynamicObject other = change(1L, 501L, 0, "D", null).set("changtracknumber", new DynamicObject().set("id", 8L));
        DynamicObject same = change(2L, 501L, 0, "D", null).set("changtracknumber", new DynamicObject().set("id", 9L));
        assertEquals(List.of(List.of(), List.of(TRACK), List.of(TRACK)),
                errors("submit", other, same, change(3L, 502L, 0, "D", null)));
    }
}
