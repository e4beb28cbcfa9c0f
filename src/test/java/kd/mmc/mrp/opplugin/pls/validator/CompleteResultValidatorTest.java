/*
 * Checks the complete-result validator on schemes holding one work-center row of calc rows. Only
 * rows in the calc need a result above zero, and a scheme gets at most one message however many of
 * its rows fail.
 */
package kd.mmc.mrp.opplugin.pls.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.mmc.mrp.opplugin.HostRun;

class CompleteResultValidatorTest {

    static DynamicObject scheme(DynamicObject... calcResults) {
        return new DynamicObject().set("workcenterentry", new DynamicObjectCollection(
                new DynamicObject().set("calcresultsubentry", new DynamicObjectCollection(calcResults))));
    }

    static DynamicObject calc(boolean partInCalc, String completeResult) {
        return new DynamicObject().set("ispartincalc_1", partInCalc).set("completeresult", completeResult);
    }

    /**
     * Rows outside the calc are skipped even with a result of 0 or none at all.
     */
    @Test
    void positiveResultPassesAndRowsOutsideCalcAreIgnored() {
        List<List<String>> errors = HostRun.errors(new CompleteResultValidator(), "save",
                scheme(calc(true, "2.5"), calc(false, "0"), calc(false, null)));
        assertEquals(List.of(List.of()), errors);
    }

    /**
     * Scheme 1 has two failing rows yet gets one message; scheme 3 fails on its null result even
     * though its first row passes.
     */
    @Test
    void zeroNegativeOrBlankResultGivesOneErrorPerRecord() {
        List<String> one = List.of("参与排程计算能力项不允许小于或等于0");
        List<List<String>> errors = HostRun.errors(new CompleteResultValidator(), "save",
                scheme(calc(true, "0"), calc(true, "-1")), scheme(calc(true, " ")), scheme(calc(true, "1"), calc(true, null)));
        assertEquals(List.of(one, one, one), errors);
    }
}
