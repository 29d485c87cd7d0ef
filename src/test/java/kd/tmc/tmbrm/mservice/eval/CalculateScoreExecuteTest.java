/*
 * Tests of the evaluation score jobs. Each test saves its own schedule, proposal and tasks, and
 * picks data whose results do not depend on the order in which the targets are visited.
 */
package kd.tmc.tmbrm.mservice.eval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.tmbrm.common.model.EvalExtraAddOrSubModel;
import kd.tmc.tmbrm.common.model.EvalReportScoreModel;

/**
 * Every test saves fresh records through the shared helpers, and results are keyed by target or
 * country through byKey, so a duplicate row fails the test instead of being silently dropped.
 */
class CalculateScoreExecuteTest {

    /**
     * The two evaluating organisations, weighted 60 and 40 by every schedule built here.
     */
    private static final long ORG_A = 101L;
    private static final long ORG_B = 102L;

    @Test
    void resultScoresAverageTotalsAndItemsOverTasks() {
        Map<Long, EvalReportScoreModel> results = byKey(new CalculateScoreExecute(sample()).calcReportResultScores(),
                EvalReportScoreModel::getFinOrgId);

        // For target 11 the totals give (80 + 90) / 2 = 85.00 and the items give (70 + 80) / 2 =
        // 75, (8 + 6) / 2 = 7 and (2 + 4) / 2 = 3; the two rows count as one target despite their
        // different countries.
        assertEquals(new BigDecimal("85.00"), results.get(11L).getEvalScore());
        assertEquals(scores(1L, "75.00", 2L, "7.00", 3L, "3.00"), results.get(11L).getDetailScore());
        // Target 12 is scored by A alone, so its figures are A's own, with item 2 included at 0.
        assertEquals(new BigDecimal("60.00"), results.get(12L).getEvalScore());
        assertEquals(scores(1L, "50.00", 2L, "0.00", 3L, "1.00"), results.get(12L).getDetailScore());
        // Without evaluation by country, the country id is 0, not null.
        assertEquals(0L, results.get(11L).getCountryId());
    }

    @Test
    void orgDetailScoresGiveEachEvaluatingOrgsTotalAndZeroWhereItDidNotScore() {
        Map<Long, EvalReportScoreModel> results = byKey(new CalculateScoreExecute(sample()).calcReportOrgDetailScores(),
                EvalReportScoreModel::getFinOrgId);

        assertEquals(new BigDecimal("85.00"), results.get(11L).getEvalScore());
        // Each evaluating organisation's stored total is kept as saved, so 80 and 90 keep their
        // scale; B never scored target 12 and gets 0 there.
        assertEquals(scores(ORG_A, "80", ORG_B, "90"), results.get(11L).getDetailScore());
        assertEquals(new BigDecimal("60.00"), results.get(12L).getEvalScore());
        assertEquals(scores(ORG_A, "60", ORG_B, "0"), results.get(12L).getDetailScore());
    }

    @Test
    void extraScoresSumTheTypesItemsSortedAndLeaveOutZeroSums() {
        DynamicObject schedule = sample();

        List<EvalExtraAddOrSubModel> adds = new CalculateScoreExecute(schedule).calcExtraAddOrSubScores("extraadd");
        // Target 12's extra add sum is 0 and is left out; the remaining rows come ordered by
        // target, then by evaluating organisation.
        assertEquals(Arrays.asList("11-101-8", "11-102-6"), keys(adds));
        EvalExtraAddOrSubModel first = adds.get(0);
        // The first row carries target 11's overall 85.00, A's own stored 80, A's evaluator 1101
        // and the plus info of A's row for target 11.
        assertEquals(new BigDecimal("85.00"), first.getTotalScore());
        assertEquals(new BigDecimal("80"), first.getOrgScore());
        assertEquals(ORG_A + 1000L, first.getEvaluatorId());
        assertEquals("plus 11", first.getAddOrSubnfo());

        List<EvalExtraAddOrSubModel> subs = new CalculateScoreExecute(schedule).calcExtraAddOrSubScores("extrasub");
        // All three subtract sums are non-zero, and the third, from A's row for target 12, takes
        // that row's minus info.
        assertEquals(Arrays.asList("11-101-2", "11-102-4", "12-101-1"), keys(subs));
        assertEquals("minus 12", subs.get(2).getAddOrSubnfo());
    }

    @Test
    void orgWeightingWeighsTotalsAndRescalesWeightsOfAnUnevaluatedItem() {
        DynamicObject schedule = withUnevaluatedItem("org");

        // 60% and 40%: 80 × 0.6 + 90 × 0.4
        assertEquals(new BigDecimal("84.0000"),
                new CalculateScoreExecute(schedule).calcReportOrgDetailScores().get(0).getEvalScore());
        // Item 1 was scored by A alone, whose weight 0.6 is rescaled to 1.
        EvalReportScoreModel result = new CalculateScoreExecute(schedule).calcReportResultScores().get(0);
        // Items 2 and 3 keep both weights: 8 × 0.6 + 6 × 0.4 = 7.20 and 2 × 0.6 + 4 × 0.4 = 2.80.
        assertEquals(scores(1L, "70.00", 2L, "7.20", 3L, "2.80"), result.getDetailScore());
    }

    @Test
    void totalsAreRebuiltFromItemWeightsOnlyOnceItemScoresAreComputedWithAnUnevaluatedItem() {
        DynamicObject schedule = withUnevaluatedItem("average");

        // Stored totals: (80 + 90) / 2.
        assertEquals(new BigDecimal("85.00"),
                new CalculateScoreExecute(schedule).calcReportOrgDetailScores().get(0).getEvalScore());
        // Items 70, 7 and deduction 3 with weights 50, 30 and 20: (3500 + 210 - 60) / 100.
        EvalReportScoreModel result = new CalculateScoreExecute(schedule).calcReportResultScores().get(0);
        assertEquals(scores(1L, "70.00", 2L, "7.00", 3L, "3.00"), result.getDetailScore());
        assertEquals(new BigDecimal("36.50"), result.getEvalScore());
    }

    @Test
    void evaluationByCountryKeepsEachCountrysRowsApart() {
        // Under evaluation by country, A's two rows for target 11 become separate results under
        // countries 7 and 8.
        DynamicObject schedule = schedule("average", true);
        task(schedule, ORG_A, row(11L, 7L, "80", "70,8,2"), row(11L, 8L, "60", "50,5,1"));
        task(schedule, ORG_B, row(11L, 7L, "90", "80,6,4"));

        Map<Long, EvalReportScoreModel> results = byKey(new CalculateScoreExecute(schedule).calcReportResultScores(),
                EvalReportScoreModel::getCountryId);
        // Country 7 averages A's 80 and B's 90 to 85.00; country 8 has only A's row.
        assertEquals(new BigDecimal("85.00"), results.get(7L).getEvalScore());
        assertEquals(scores(1L, "50.00", 2L, "5.00", 3L, "1.00"), results.get(8L).getDetailScore());
        Map<Long, EvalReportScoreModel> orgDetails = byKey(
                new CalculateScoreExecute(schedule).calcReportOrgDetailScores(), EvalReportScoreModel::getCountryId);
        // B has no row for country 8 and gets 0 there.
        assertEquals(scores(ORG_A, "60", ORG_B, "0"), orgDetails.get(8L).getDetailScore());
    }

    @Test
    void scheduleWithoutTasksGivesEmptyLists() {
        DynamicObject schedule = schedule("average", false);

        // A schedule with no saved tasks gives empty lists, not null.
        assertTrue(new CalculateScoreExecute(schedule).calcReportResultScores().isEmpty());
        assertTrue(new CalculateScoreExecute(schedule).calcReportOrgDetailScores().isEmpty());
        assertTrue(new CalculateScoreExecute(schedule).calcExtraAddOrSubScores("extraadd").isEmpty());
    }

    /**
     * A scores targets 11 and 12, B only 11; no item is left unevaluated. A and B name different
     * countries for 11, which a schedule not evaluated by country must still count as one target.
     */
    private static DynamicObject sample() {
        DynamicObject schedule = schedule("average", false);
        task(schedule, ORG_A, row(11L, 7L, "80", "70,8,2"), row(12L, 0L, "60", "50,0,1"));
        task(schedule, ORG_B, row(11L, 8L, "90", "80,6,4"));
        return schedule;
    }

    /**
     * A and B score target 11 only; B leaves item 1 unevaluated.
     */
    private static DynamicObject withUnevaluatedItem(String orgWeight) {
        DynamicObject schedule = schedule(orgWeight, false);
        task(schedule, ORG_A, row(11L, 0L, "80", "70,8,2"));
        task(schedule, ORG_B, row(11L, 0L, "90", "null,6,4"));
        return schedule;
    }

    /**
     * Saves a proposal of a plain item (weight 50), an extra add item (30) and a deduction extra
     * subtract item (20), and a schedule weighting A with 60% and B with 40%.
     */
    private static DynamicObject schedule(String orgWeight, boolean byCountry) {
        // The item records carry extraaddorsub text even for the plain item, and item 3, a
        // deduction, enters the rebuilt total of the 36.50 test with a minus sign.
        DynamicObject proposal = record("tmbrm_evaluateproposal");
        proposal.getDynamicObjectCollection("entryentity").addAll(Arrays.asList(
                record("entryentity", "weight", 50, "item", record("item", "id", 1L, "extraaddorsub", "")),
                record("entryentity", "weight", 30, "item", record("item", "id", 2L, "extraaddorsub", "extraadd")),
                record("entryentity", "weight", 20, "item", record("item", "id", 3L, "extraaddorsub", "extrasub",
                        "isdeduct", true))));
        DynamicObject schedule = record("tmbrm_evaluateschedule", "evalorgwgt", orgWeight,
                "evalbycountry", byCountry, "evalproposal", proposal);
        schedule.getDynamicObjectCollection("entryentity").addAll(Arrays.asList(
                record("entryentity", "evaluateorg", record("org", "id", ORG_A), "evaluateorgwgt", 60),
                record("entryentity", "evaluateorg", record("org", "id", ORG_B), "evaluateorgwgt", 40)));
        // Tasks are saved afterwards, one at a time, by task().
        SaveServiceHelper.save(new DynamicObject[]{proposal, schedule});
        return schedule;
    }

    private static void task(DynamicObject schedule, long orgId, DynamicObject... rows) {
        // Evaluator ids are the organisation id plus 1000, which the extra score test asserts as
        // ORG_A + 1000L.
        DynamicObject task = record("tmbrm_evalute_task", "schedule", schedule, "org", record("org", "id", orgId),
                "evaluator", record("user", "id", orgId + 1000L));
        task.getDynamicObjectCollection("entryentity").addAll(Arrays.asList(rows));
        SaveServiceHelper.save(new DynamicObject[]{task});
    }

    /**
     * A task row for a target; country 0 leaves the country unset.
     */
    private static DynamicObject row(long finOrgId, long countryId, String totalScore, String detailScoreTag) {
        // The info texts carry the target id, so the tests can tell which row an extra score took
        // its info from.
        return record("entryentity", "finorg", record("finorg", "id", finOrgId),
                "country", countryId == 0L ? null : record("country", "id", countryId),
                "totalscore", new BigDecimal(totalScore), "detailscore_tag", detailScoreTag,
                "plusinfo", "plus " + finOrgId, "minusinfo", "minus " + finOrgId);
    }

    /**
     * Takes alternating names and values; an odd count throws on the last name.
     */
    private static DynamicObject record(String entityName, Object... namesAndValues) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entityName);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            record.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return record;
    }

    /**
     * BigDecimal.equals compares scale, so "75.00" and "75" would not match; each expected string
     * therefore carries the scale the job returns.
     */
    private static Map<Long, BigDecimal> scores(Object... idsAndScores) {
        Map<Long, BigDecimal> scores = new HashMap<>();
        for (int i = 0; i < idsAndScores.length; i += 2) {
            scores.put((Long) idsAndScores[i], new BigDecimal((String) idsAndScores[i + 1]));
        }
        return scores;
    }

    private static Map<Long, EvalReportScoreModel> byKey(List<EvalReportScoreModel> results,
                                                         Function<EvalReportScoreModel, Long> key) {
        // Collectors.toMap throws IllegalStateException on a duplicate key, so distinctness is
        // asserted first, making a duplicate fail as an assertion.
        assertEquals(results.stream().map(key).distinct().count(), results.size());
        return results.stream().collect(Collectors.toMap(key, Function.identity()));
    }

    private static List<String> keys(List<EvalExtraAddOrSubModel> scores) {
        // Renders each row as target-organisation-score, for example "11-101-8", with the score in
        // its own scale.
        return scores.stream().map(s -> s.getFinOrgId() + "-" + s.getOrgId() + "-" + s.getScore())
                .collect(Collectors.toList());
    }
}
