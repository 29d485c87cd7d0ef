/*
 * Tests of the access bank job: applications in, saved access banks and updated applications out.
 */
package kd.tmc.tmbrm.mservice.access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * Both tests go through the shared save and load helpers, so each test uses its own bill numbers
 * and compares counts with the number stored before it ran.
 */
class AutoGenAccessBankServiceTest {

    @Test
    void savesOneBankPerAccessCountryAndWritesTheNumbersBack() {
        // The job is expected to take each bank's creator from the current user, which is asserted
        // as 7 below.
        RequestContext.get().setCurrUserId(7L);
        RequestContext.get().setLoginOrg("1");
        DynamicObject first = application("AB-T1", 1L, 501L);
        DynamicObject china = reference("country", 86L);
        DynamicObject hongKong = reference("country", 852L);
        for (DynamicObject country : new DynamicObject[]{china, hongKong}) {
            DynamicObject entry = BusinessDataServiceHelper.newDynamicObject("accesscountry");
            entry.set("fbasedataid", country);
            first.getDynamicObjectCollection("accesscountry").add(entry);
        }
        DynamicObject second = application("AB-T2", 2L, 502L);

        // The applications are not saved first; the closing cache check expects the job itself to
        // have saved them.
        new AutoGenAccessBankService(Arrays.asList(first, second)).autoGenAccessBank();

        DynamicObject[] firstBanks = banksOf("AB-T1");
        DynamicObject[] secondBanks = banksOf("AB-T2");
        assertEquals(2, firstBanks.length);
        assertEquals(1, secondBanks.length);
        // assertSame checks identity: each bank must hold the very country record added to the
        // application, in the order the entries were added.
        assertSame(china, firstBanks[0].getDynamicObject("accesscountry"));
        assertSame(hongKong, firstBanks[1].getDynamicObject("accesscountry"));
        // The second application has no access countries, yet a bank is still expected for it,
        // with its country left null.
        assertNull(secondBanks[0].getDynamicObject("accesscountry"));
        List<DynamicObject> banks = new ArrayList<>(Arrays.asList(firstBanks));
        banks.add(secondBanks[0]);
        for (DynamicObject bank : banks) {
            // Picks the bank's source application by identity.
            DynamicObject apply = bank == secondBanks[0] ? second : first;
            assertSame(apply.getDynamicObject("company"), bank.getDynamicObject("org"));
            assertSame(apply.getDynamicObject("banksetting"), bank.getDynamicObject("banksetting"));
            assertEquals("accessed", bank.getString("accessstatus"));
            assertEquals("C", bank.getString("status"));
            assertEquals("1", bank.getString("enable"));
            assertEquals(7L, bank.getLong("creator"));
        }
        // A set size of 3 proves that the three bank numbers all differ.
        assertEquals(3, new HashSet<>(Arrays.asList(firstBanks[0].getString("number"),
                firstBanks[1].getString("number"), secondBanks[0].getString("number"))).size());
        // The first application's numbers are joined with a full-width semicolon in the order of
        // its banks; a single bank gives its number alone.
        assertEquals(firstBanks[0].getString("number") + "；" + firstBanks[1].getString("number"),
                first.getString("accessbanklistnum"));
        assertEquals(secondBanks[0].getString("number"), second.getString("accessbanklistnum"));
        for (DynamicObject apply : new DynamicObject[]{first, second}) {
            assertTrue(apply.getBoolean("isgenaccessbanklist"));
            // The cached application must be the same object that was passed in, so the
            // written-back fields are read from that object.
            assertSame(apply, TmcDataServiceHelper.loadSingleFromCache(apply.getPkValue(), "tmbrm_access_apply"));
        }
    }

    @Test
    void savesNothingForNullOrEmptyList() {
        // Counted first because the other test stores banks in the same store; null and an empty
        // list must both run without error and add no bank.
        int before = SaveServiceHelper.stored("tmbrm_access_bank").size();
        new AutoGenAccessBankService(null).autoGenAccessBank();
        new AutoGenAccessBankService(new ArrayList<>()).autoGenAccessBank();
        assertEquals(before, SaveServiceHelper.stored("tmbrm_access_bank").size());
    }

    private static DynamicObject application(String billNo, long companyId, long bankSettingId) {
        DynamicObject apply = BusinessDataServiceHelper.newDynamicObject("tmbrm_access_apply");
        apply.set("billno", billNo);
        apply.set("company", reference("org", companyId));
        apply.set("banksetting", reference("banksetting", bankSettingId));
        return apply;
    }

    /**
     * A record holding only an id, used as a reference whose identity assertSame can check.
     */
    private static DynamicObject reference(String entityName, long id) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entityName);
        record.set("id", id);
        return record;
    }

    /**
     * Filters on the bill number that the job copies into each bank.
     */
    private static DynamicObject[] banksOf(String billNo) {
        return TmcDataServiceHelper.load("tmbrm_access_bank", "",
                new QFilter[]{new QFilter("accessapplybillno", "=", billNo)});
    }
}
