/*
 * Rejects a record when any calcresultsubentry row marked ispartincalc_1, under any work center
 * entry, has a completeresult of zero or less. A blank value is read as zero, so it fails too. The
 * record gets one error however many rows fail.
 */
package kd.mmc.mrp.opplugin.pls.validator;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

public class CompleteResultValidator extends AbstractValidator {

	@Override
	public void validate() {
		for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
			validateCompleteResult(extendedDataEntity);
		}

	}

	private void validateCompleteResult(ExtendedDataEntity extendedDataEntity) {
		DynamicObjectCollection workCenterEntry = extendedDataEntity.getDataEntity()
				.getDynamicObjectCollection("workcenterentry");
		boolean hasNonPositiveResult = false;
		for (DynamicObject workCenter : workCenterEntry) {
			DynamicObjectCollection calcResultEntry = workCenter.getDynamicObjectCollection("calcresultsubentry");
			for (DynamicObject calcResult : calcResultEntry) {
				if (calcResult.getBoolean("ispartincalc_1")) {
					// The value is stored as a string and parsed with BigDecimal, so a non-numeric
					// text makes the constructor throw.
					BigDecimal completeResult = StringUtils.isBlank(calcResult.getString("completeresult"))
							? BigDecimal.ZERO
							: new BigDecimal(calcResult.getString("completeresult"));
					if (completeResult.compareTo(BigDecimal.ZERO) <= 0) {
						hasNonPositiveResult = true;
					}
				}
			}
		}
		if (hasNonPositiveResult) {
			this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("参与排程计算能力项不允许小于或等于0",
					"CompleteResultValidator_0", "mmc-mrp-opplugin", new Object[0]));
		}
	}

}
