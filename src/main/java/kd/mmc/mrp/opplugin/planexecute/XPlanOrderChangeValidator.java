/*
 * Checks change records of type mrp_xplanorder against the plan orders their sourceid points to.
 * The validate method first collects the sourceids and ids of the batch. It then loads other
 * change records for the same sources and the source plan orders, and builds a map of remaining
 * quantity (orderqty minus dropqty) for each plan order. Each row is checked for a pending change
 * on the same source, for quantity against the remaining amount, and for a blank change type, and
 * then checkDate tests the date or track number. The remaining-quantity map is shared by all rows
 * and lowered as rows pass, so the row order decides which row of a batch gets the quantity error.
 */
package kd.mmc.mrp.opplugin.planexecute;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 计划订单变更单校验器。
 */
public class XPlanOrderChangeValidator extends AbstractValidator {

	@Override
	public void validate() {
		Set<Long> sourceids = new HashSet<>(this.getDataEntities().length);
		Set<Long> ids = new HashSet<>(this.getDataEntities().length);
		for (ExtendedDataEntity rowDataEntity : this.getDataEntities()) {
			DynamicObject xPlanOrder = rowDataEntity.getDataEntity();

			Long sourceid = xPlanOrder.getLong("sourceid");
			sourceids.add(sourceid);
			Long id = xPlanOrder.getLong("id");
			ids.add(id);
		}
		List<QFilter> qfilters = new ArrayList<>(3);
		qfilters.add(new QFilter("sourceid", "in", sourceids));
		// The batch's own ids are left out so that records under validation do not count as
		// pending changes of themselves.
		qfilters.add(new QFilter("id", "not in", ids));
		// Records whose billstatus is C are left out, so only the other records count as pending
		// changes.
		qfilters.add(new QFilter("billstatus", "!=", "C"));
		DynamicObject[] xplanOrders = BusinessDataServiceHelper.load("mrp_xplanorder", "id,sourceid,issysgen",
				qfilters.toArray(new QFilter[0]));
		Map<Long, DynamicObject> xplanOrderMap = new HashMap<>(xplanOrders.length);
		for (DynamicObject xplanOrder : xplanOrders) {
			// The first record loaded for a sourceid is kept unless an issysgen record turns up,
			// which replaces it, so a system-generated record wins when one exists.
			if (xplanOrderMap.get(xplanOrder.getLong("sourceid")) == null || xplanOrder.getBoolean("issysgen")) {
				xplanOrderMap.put(xplanOrder.getLong("sourceid"), xplanOrder);
			}
		}

		DynamicObject[] planOrders = BusinessDataServiceHelper.load("mrp_planorder",
				"id,orderqty,dropqty,availabledate,tracknumber", new QFilter[] { new QFilter("id", "in", sourceids) });
		Map<Long, BigDecimal> planOrderQtyMap = new HashMap<>(planOrders.length);
		Map<Long, DynamicObject> planOrderMap = new HashMap<>(planOrders.length);
		for (DynamicObject planOrder : planOrders) {
			Long planOrderId = planOrder.getLong("id");
			BigDecimal orderQty = planOrder.getBigDecimal("orderqty");
			BigDecimal dropQty = planOrder.getBigDecimal("dropqty");
			// For example, orderqty 100 and dropqty 30 leave 70 that the changes may still take.
			planOrderQtyMap.put(planOrderId, orderQty.subtract(dropQty));
			planOrderMap.put(planOrderId, planOrder);
		}

		for (ExtendedDataEntity rowDataEntity : this.getDataEntities()) {
			DynamicObject xPlanOrder = rowDataEntity.getDataEntity();
			// 校验是否存在手工单未审核完成，是否存在其它变更单未审核完成
			Long sourceid = xPlanOrder.getLong("sourceid");
			DynamicObject xplanOrderOld = xplanOrderMap.get(sourceid);
			if (xplanOrderOld != null) {
				// A record that is not system-generated always clashes with a pending one. A
				// system-generated record clashes only when the pending one is system-generated
				// too.
				if (!xPlanOrder.getBoolean("issysgen")
						|| (xPlanOrder.getBoolean("issysgen") && xplanOrderOld.getBoolean("issysgen"))) {
					if (!"audit".equals(this.getOperateKey())) {// 审核时忽略本单校验
						this.addErrorMessage(rowDataEntity,
								ResManager.loadKDString("存在未审核的变更单。", "XPlanOrderChangeValidator_0",
										"mmc-mrp-opplugin", new Object[0]));// 存在未审核的变更单。
					}
				}
			}
			// 变更数量
			BigDecimal changeQty = xPlanOrder.getBigDecimal("changeqty");
			BigDecimal orderQty = planOrderQtyMap.get(sourceid);
			if (orderQty.compareTo(changeQty) < 0) {
				this.addErrorMessage(rowDataEntity,
						ResManager.loadKDString("数量必须小于等于原计划建议.订单数量-投放数量。", "XPlanOrderChangeValidator_5",
								"mmc-mrp-opplugin", new Object[0]));// 数量必须小于等于原计划建议.订单数量-投放数量。
			} else {
				// For example, 70 remaining and a first change of 50 leave 20, so a second change
				// of 30 on the same source fails. A failing row does not lower the amount.
				planOrderQtyMap.put(sourceid, orderQty.subtract(changeQty));// 减去累计变更数量，同一计划订单有可能存在多个变更单的情况。
			}

			DynamicObject planOrder = planOrderMap.get(sourceid);

			String changetype = xPlanOrder.getString("changetype");
			if (StringUtils.isBlank(changetype)) {
				this.addErrorMessage(rowDataEntity,
						ResManager.loadKDString("请填写变更类型。", "XPlanOrderChangeValidator_1",
								"mmc-mrp-opplugin", new Object[0]));// 请填写变更类型。
			}
			// 变更类型为提前，可用时间必须小于原计划建议.可用时间。
			// 变更类型为延后，可用时间必须大于原计划建议.可用时间。
			this.checkDate(rowDataEntity, xPlanOrder, planOrder, changetype);
		}
	}

	/**
	 * Type A needs changedate strictly before the plan order's availabledate, and type B strictly
	 * after it; a null changedate fails both. Type D needs a track number id that differs from the
	 * plan order's. A missing track number counts as id 0, so two missing numbers are equal and
	 * fail D. Other types are not checked here.
	 */
	private void checkDate(ExtendedDataEntity rowDataEntity, DynamicObject xPlanOrder, DynamicObject planOrder,
			String changetype) {
		Date changeDate = xPlanOrder.getDate("changedate");
		Date availableDate = planOrder.getDate("availabledate");

		Long changtracknumberId = 0L;
		Long tracknumberId = 0L;
		DynamicObject changtracknumber = xPlanOrder.getDynamicObject("changtracknumber");
		DynamicObject tracknumber = planOrder.getDynamicObject("tracknumber");
		if (changtracknumber != null) {
			changtracknumberId = changtracknumber.getLong("id");
		}
		if (tracknumber != null) {
			tracknumberId = tracknumber.getLong("id");
		}

		if ("A".equals(changetype)
				&& (changeDate == null || availableDate.compareTo(changeDate) <= 0)) {
			this.addErrorMessage(rowDataEntity, ResManager.loadKDString("变更类型提前时，可用时间必须小于原计划建议可用时间。",
					"XPlanOrderChangeValidator_2", "mmc-mrp-opplugin", new Object[0]));
		} else if ("B".equals(changetype)
				&& (changeDate == null || availableDate.compareTo(changeDate) >= 0)) {
			this.addErrorMessage(rowDataEntity, ResManager.loadKDString("变更类型延后时，可用时间必须大于原计划建议可用时间。",
					"XPlanOrderChangeValidator_3", "mmc-mrp-opplugin", new Object[0]));
		} else if ("D".equals(changetype) && tracknumberId.equals(changtracknumberId)) {
			this.addErrorMessage(rowDataEntity, ResManager.loadKDString("变更类型直接挪用时，跟踪号不能等于原计划建议跟踪号。",
					"XPlanOrderChangeValidator_4", "mmc-mrp-opplugin", new Object[0]));
		}
	}
}
