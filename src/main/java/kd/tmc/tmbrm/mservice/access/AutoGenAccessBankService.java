/*
 * Turns each access application into one or more audited, enabled access bank records: one per
 * listed access country, or a single record if none are listed. The generated bank numbers are
 * joined with "；" and written back onto the application together with a generated flag. All new
 * banks are then saved in one batch call, followed by all the applications in another.
 */
package kd.tmc.tmbrm.mservice.access;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tmbrm.common.enums.AccessStatusEnum;

public class AutoGenAccessBankService {
	
	private List<DynamicObject> accessApplys;
	
	public AutoGenAccessBankService(List<DynamicObject> accessApplys) {
		this.accessApplys = accessApplys;
	}
	
	/**
	 * Returns without saving anything when the list is null or empty.
	 */
	public void autoGenAccessBank() {
		if (EmptyUtil.isEmpty(accessApplys))
			return;
		doGenAccessBank();
	}
	
	private void doGenAccessBank() {
		List<DynamicObject> accessBanks = new ArrayList<>(accessApplys.size());
		for (DynamicObject accessApply : accessApplys) {
			DynamicObjectCollection accessCountries = accessApply.getDynamicObjectCollection("accesscountry");
			StringBuilder sb = new StringBuilder();
			// The else branch still makes one country-less bank, so every application yields at
			// least one record.
			if (EmptyUtil.isNoEmpty(accessCountries)) {
				// one access bank per access country
				for (DynamicObject accessCountry : accessCountries) {
					DynamicObject accessBank = createAccessBank(accessApply);
					accessBank.set("accesscountry", accessCountry.getDynamicObject("fbasedataid"));
					sb.append(accessBank.getString("number")).append("；");
					accessBanks.add(accessBank);
				}
			} else {
				DynamicObject accessBank = createAccessBank(accessApply);
				sb.append(accessBank.getString("number")).append("；");
				accessBanks.add(accessBank);
			}
			
			// The flag and number list are set only when the first separator sits past index 1.
			// The substring drops the trailing separator, so "A1；A2；" becomes "A1；A2".
			if (sb.indexOf("；") > 1) {
				accessApply.set("isgenaccessbanklist", true);
				accessApply.set("accessbanklistnum",
						sb.substring(0, sb.length() - 1));
			}
		}
		// Banks are saved before the applications that now carry their numbers.
		SaveServiceHelper.save(accessBanks.toArray(new DynamicObject[0]));
		SaveServiceHelper.save(accessApplys.toArray(new DynamicObject[0]));
	}


	private String getNumber(DynamicObject accessBank) {
		return CodeRuleServiceHelper.getNumber("tmbrm_access_bank", accessBank,
				RequestContext.get().getLoginOrg());
	}
	
	/**
	 * Copies org, bank setting and bill number from the application and marks the record as
	 * accessed, audited and enabled.
	 */
	private DynamicObject createAccessBank(DynamicObject accessApply) {
		DynamicObject accessBank = BusinessDataServiceHelper.newDynamicObject("tmbrm_access_bank");
		accessBank.set("org", accessApply.getDynamicObject("company"));
		accessBank.set("banksetting", accessApply.getDynamicObject("banksetting"));
		accessBank.set("accessstatus", AccessStatusEnum.ACCESSED.getValue());
		accessBank.set("accessapplybillno", accessApply.getString("billno"));
		accessBank.set("status", BillStatusEnum.AUDIT.getValue());
		accessBank.set("enable", "1");
		accessBank.set("creator", RequestContext.get().getCurrUserId());
		// The number is fetched last, so the code rule receives the already populated record.
		accessBank.set("number", getNumber(accessBank));
		return accessBank;
	}
	
}
