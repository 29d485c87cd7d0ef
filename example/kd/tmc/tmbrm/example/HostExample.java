/*
 * Example that plays the host's part: sets the request context, saves sample records, runs both
 * services and prints what they saved or returned. Run it with `mvn -q compile exec:java`.
 */
package kd.tmc.tmbrm.example;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.Arrays;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.tmbrm.mservice.access.AutoGenAccessBankService;
import kd.tmc.tmbrm.mservice.eval.CalculateScoreExecute;

/**
 * Builds every record in memory through record(), saves it, runs a job and prints what it saved or
 * returned; genAccessBanks runs before calcScores, and the two share only the request context.
 */
public class HostExample {

    /**
     * Runs the access bank job, then the three evaluation score jobs.
     */
    public static void main(String[] args) {
        // Set before any job runs, because the access bank test expects each saved bank's creator
        // to be the current user's id, so the creators printed below should read 7.
        RequestContext.get().setCurrUserId(7L);
        RequestContext.get().setLoginOrg("1");
        genAccessBanks();
        calcScores();
    }

    private static void genAccessBanks() {
        // The first application gets two access countries and the second none; the access bank
        // test expects one bank per country and a single bank with no country for an application
        // without any, so three banks are printed.
        DynamicObject first = record("tmbrm_access_apply", "billno", "AA-001", "company", record("org", "id", 1L),
                "banksetting", record("banksetting", "id", 501L));
        for (long countryId : new long[]{86L, 852L}) {
            first.getDynamicObjectCollection("accesscountry").add(record("accesscountry", "fbasedataid",
                    record("country", "id", countryId)));
        }
        DynamicObject second = record("tmbrm_access_apply", "billno", "AA-002", "company", record("org", "id", 2L),
                "banksetting", record("banksetting", "id", 502L));
        // Saved before the job runs, so the closing load of applications finds both of them.
        SaveServiceHelper.save(new DynamicObject[]{first, second});

        new AutoGenAccessBankService(Arrays.asList(first, second)).autoGenAccessBank();

        System.out.println("== Access banks ==");
        // No filters, so every stored access bank is listed; id() prints null where a reference is
        // unset, such as the country of the second application's bank.
        for (DynamicObject bank : TmcDataServiceHelper.load("tmbrm_access_bank", "", new QFilter[0])) {
            System.out.println(bank.getString("number") + " org=" + id(bank, "org") + " banksetting=" + id(bank, "banksetting")
                    + " accesscountry=" + id(bank, "accesscountry") + " accessstatus=" + bank.getString("accessstatus")
                    + " status=" + bank.getString("status") + " enable=" + bank.getString("enable")
                    + " creator=" + bank.getString("creator") + " accessapplybillno=" + bank.getString("accessapplybillno"));
        }
        for (DynamicObject apply : TmcDataServiceHelper.load("tmbrm_access_apply", "", new QFilter[0])) {
            // The access bank test expects the job to set isgenaccessbanklist to true and to write
            // the bank numbers into accessbanklistnum, joined by a full-width semicolon.
            System.out.println(apply.getString("billno") + " isgenaccessbanklist=" + apply.getBoolean("isgenaccessbanklist")
                    + " accessbanklistnum=" + apply.getString("accessbanklistnum"));
        }
    }

    /**
     * Saves one proposal with items 1, 2 and 3 weighted 50, 30 and 20 (the last a deduction), and
     * one schedule weighting organisations 101 and 102 with 60 and 40, plus one task per
     * evaluating organisation; then prints every score job under both weightings.
     */
    private static void calcScores() {
        // Every item carries an extraaddorsub text, empty for a plain item: calcExtraAddOrSubScores
        // calls equals on it.
        DynamicObject proposal = record("tmbrm_evaluateproposal");
        proposal.getDynamicObjectCollection("entryentity").addAll(Arrays.asList(
                record("entryentity", "weight", 50, "item", record("tmbrm_evaluateitem", "id", 1L, "extraaddorsub", "")),
                record("entryentity", "weight", 30, "item", record("tmbrm_evaluateitem", "id", 2L, "extraaddorsub", "extraadd")),
                record("entryentity", "weight", 20, "item", record("tmbrm_evaluateitem", "id", 3L, "extraaddorsub", "extrasub",
                        "isdeduct", true))));
        DynamicObject schedule = record("tmbrm_evaluateschedule", "evalproposal", proposal);
        schedule.getDynamicObjectCollection("entryentity").addAll(Arrays.asList(
                record("entryentity", "evaluateorg", record("org", "id", 101L), "evaluateorgwgt", 60),
                record("entryentity", "evaluateorg", record("org", "id", 102L), "evaluateorgwgt", 40)));
        // Each detailscore_tag lists the scores of items 1, 2 and 3, and "null" leaves item 1
        // unevaluated by 102 for target 12. The extra add sums are 8, 6, 5 and 6; the extra
        // subtract sums are 2, 4 and 1, and 102's 0 for target 12 is a zero sum, which the score
        // test expects to be left out.
        SaveServiceHelper.save(new DynamicObject[]{proposal, schedule,
                task(schedule, 101L, row(11L, "80", "70,8,2"), row(12L, "60", "50,5,1")),
                task(schedule, 102L, row(11L, "90", "80,6,4"), row(12L, "70", "null,6,0"))});

        // The weighting is changed on the saved schedule object itself, and each call gets a fresh
        // CalculateScoreExecute. For target 11 the stored totals 80 and 90 give 85 under average
        // and 80 × 0.6 + 90 × 0.4 = 84 under org, the figures the score tests assert for the same
        // numbers.
        for (String orgWeight : new String[]{"average", "org"}) {
            schedule.set("evalorgwgt", orgWeight);
            System.out.println("== Scores, evalorgwgt " + orgWeight + " ==");
            System.out.println("calcReportResultScores: "
                    + JSON.toJSONString(new CalculateScoreExecute(schedule).calcReportResultScores()));
            System.out.println("calcReportOrgDetailScores: "
                    + JSON.toJSONString(new CalculateScoreExecute(schedule).calcReportOrgDetailScores()));
            for (String extraType : new String[]{"extraadd", "extrasub"}) {
                System.out.println("calcExtraAddOrSubScores(" + extraType + "): " + JSON.toJSONString(
                        new CalculateScoreExecute(schedule).calcExtraAddOrSubScores(extraType)));
            }
        }
    }

    /**
     * Builds a task but does not save it, because calcScores saves all tasks together with the
     * proposal and schedule; the evaluator id is the organisation id plus 1000, for example 1101
     * for 101.
     */
    private static DynamicObject task(DynamicObject schedule, long orgId, DynamicObject... rows) {
        DynamicObject task = record("tmbrm_evalute_task", "schedule", schedule, "org", record("org", "id", orgId),
                "evaluator", record("user", "id", orgId + 1000L));
        task.getDynamicObjectCollection("entryentity").addAll(Arrays.asList(rows));
        return task;
    }

    /**
     * The info texts repeat the tag, so the printed extra scores show which row each came from.
     */
    private static DynamicObject row(long finOrgId, String totalScore, String detailScoreTag) {
        return record("entryentity", "finorg", record("finorg", "id", finOrgId), "totalscore",
                new BigDecimal(totalScore), "detailscore_tag", detailScoreTag,
                "plusinfo", "plus from " + detailScoreTag, "minusinfo", "minus from " + detailScoreTag);
    }

    /**
     * Takes alternating names and values; an odd count throws ArrayIndexOutOfBoundsException on
     * the last name, and a name that is not a String throws ClassCastException.
     */
    private static DynamicObject record(String entityName, Object... namesAndValues) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entityName);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            record.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return record;
    }

    /**
     * Gives the referenced record's id, or null when the reference is unset instead of failing on
     * it.
     */
    private static Object id(DynamicObject record, String name) {
        DynamicObject referenced = record.getDynamicObject(name);
        return referenced == null ? null : referenced.getPkValue();
    }
}
