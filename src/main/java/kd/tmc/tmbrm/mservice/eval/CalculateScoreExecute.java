/*
 * Computes evaluation report scores for one evaluation adjustment schedule from the evaluation
 * tasks linked to it. The constructor loads the tasks, the weighting settings and the evaluation
 * proposal, and builds the set of target keys in the form finOrgId#countryId that the public
 * methods iterate. A target's total is either a plain average over evaluating organisations or a
 * sum weighted by the schedule's per-organisation percentages. Per-item scores are derived the
 * same way from each task entry's comma-separated score tag. Results are cached per key, and
 * computing item details first changes how totals are later computed, so call order matters.
 */
package kd.tmc.tmbrm.mservice.eval;

import com.alibaba.fastjson.JSONArray;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tmbrm.common.enums.BankEvalWayEnum;
import kd.tmc.tmbrm.common.enums.EvalOrgWeightEnum;
import kd.tmc.tmbrm.common.model.EvalExtraAddOrSubModel;
import kd.tmc.tmbrm.common.model.EvalItemScoreModel;
import kd.tmc.tmbrm.common.model.EvalReportScoreModel;

import org.apache.commons.lang3.StringUtils;

/**
 * One instance keeps its caches and the keys of targets with unevaluated items across calls, so
 * the result of a later public method can depend on which methods already ran on the same instance.
 */
public class CalculateScoreExecute {

    private static final Log logger = LogFactory.getLog(CalculateScoreExecute.class);

    /**
     * Joins organisation and country ids in cache keys and target keys; String.split treats it as
     * a regex, where "#" has no special meaning.
     */
    private static final String SEPERATOR_STR = "#";

    // 本次评价的全部评价任务
    private DynamicObject[] tasks;
    // 评价调整方案
    private final DynamicObject schedule;
    // 评价单位权重依据
    private EvalOrgWeightEnum orgWeightEnum;
    // 评价机构为指定机构
    private boolean isSpecify;
    // 是否按国家进行评价
    private boolean evalByCountry;
    // 被评价目标机构总数
    private int targetSize;
    // 评价方案
    private DynamicObject evalProposal;
    // 被评价机构的组织、国家key集合,key值为 组织id#国家id ，国家为空时，格式为 组织id#0
    private Set<String> finOrgCountryKeys;
    // 存在未评价项的被评价机构key集合,key值为 组织id#国家id
    private Set<String> noEvaItemKeys;

    // 组织总评价得分缓存,key值为 组织id#国家id   不按国家评价时，格式为 组织id#0
    private final Map<String, BigDecimal> evalScoreCache = new HashMap<>(16);
    // 组织各项评价得分缓存,key值为 组织id#国家id   不按国家评价时，格式为 组织id#0
    // 内嵌map key值为 评价项目 id
    private final Map<String, Map<Long, BigDecimal>> evalDetailScoreCache = new HashMap<>(16);

    /**
     * @param schedule 评价调整方案
     */
    public CalculateScoreExecute(DynamicObject schedule) {
        // The schedule must be assigned before init runs, because init queries tasks by its
        // primary key and reads its weighting settings.
        this.schedule = schedule;
        init();
    }


    private void init() {
        // Loads every task whose schedule id equals this schedule's; only the listed fields are
        // read, so any further task field this class uses must be added to the field list.
        tasks = TmcDataServiceHelper.load(
                "tmbrm_evalute_task",
                "org,evaluator," +
                        "entryentity.finorg,entryentity.country,entryentity.detailscore_tag,entryentity.totalscore," +
                        "entryentity.plusinfo,entryentity.minusinfo",
                new QFilter[]{
                        new QFilter("schedule.id", "=", schedule.getPkValue())
                }
        );
        String evalOrgWgt = schedule.getString("evalorgwgt");
        orgWeightEnum = EvalOrgWeightEnum.getEnumByValue(evalOrgWgt);
        isSpecify = schedule.getBoolean("specify");
        evalByCountry = schedule.getBoolean("evalbycountry");
        // Must come after the tasks are loaded, since the keys are collected by walking every
        // task's entries.
        finOrgCountryKeys = getFinOrgCountryKeys();
        // Only the proposal id is taken from the schedule; the full proposal is loaded because its
        // item entries give the item order and weights used below.
        Long proposalId = schedule.getDynamicObject("evalproposal").getLong("id");
        evalProposal = TmcDataServiceHelper.loadSingleFromCache(proposalId, "tmbrm_evaluateproposal");
        // Filled later by getAllTaskDetailScore with each target key whose task entries have a
        // "null" token for an item.
        noEvaItemKeys = new HashSet<>();
        logger.info("CalculateScoreExecute.init...evalOrgWgt: " + evalOrgWgt + " isSpecify: " + isSpecify + " targetSize: " + targetSize);
    }

    /**
     * 计算本次评价 组织总得分
     *
     * @return
     */
    public List<EvalReportScoreModel> calcReportResultScores() {
        List<EvalReportScoreModel> scores = new ArrayList<>(targetSize);

        // Output order follows the HashSet iteration order, so the returned list is not sorted by
        // organisation or country.
        for (String finOrgCountryKey : finOrgCountryKeys) {
            EvalReportScoreModel scoreResult = new EvalReportScoreModel();
            String[] keys = finOrgCountryKey.split(SEPERATOR_STR);
            Long finOrgId = Long.valueOf(keys[0]);
            Long countryId = 0L;
            if (evalByCountry) {
                // The country part of the key is read only when evaluating by country; otherwise
                // it is always 0.
                countryId = Long.valueOf(keys[1]);
            }

            scoreResult.setFinOrgId(finOrgId);
            scoreResult.setCountryId(countryId);
            scoreResult.setDetailScore(calcDetailScore(finOrgId, countryId)); // 得分明细 = 各项评价总分平均分（或按权重计算）
            // Must stay after the detail score: calcDetailScore caches the item map and may add
            // the key to noEvaItemKeys, which makes calcEvalScore rebuild the total from item
            // scores instead of the stored totalscore.
            scoreResult.setEvalScore(calcEvalScore(finOrgId, countryId));
            scores.add(scoreResult);
        }
        logger.info("【评价报告】计算评价结果得分详情：" + JSONArray.toJSONString(scores));
        return scores;
    }

    /**
     * 计算本次评价 各组织得分明细
     *
     * @return
     */
    public List<EvalReportScoreModel> calcReportOrgDetailScores() {
        List<EvalReportScoreModel> scores = new ArrayList<>(targetSize);

        for (String finOrgCountryKey : finOrgCountryKeys) {
            EvalReportScoreModel scoreResult = new EvalReportScoreModel();
            String[] keys = finOrgCountryKey.split(SEPERATOR_STR);
            Long finOrgId = Long.valueOf(keys[0]);
            Long countryId = 0L;
            if (evalByCountry) {
                countryId = Long.parseLong(keys[1]);
            }

            scoreResult.setFinOrgId(finOrgId);
            scoreResult.setCountryId(countryId);

            // Reuses a cached total if an earlier call produced one; otherwise, with no item
            // details cached for this key yet, the total is built from the stored totalscore
            // values.
            scoreResult.setEvalScore(calcEvalScore(finOrgId, countryId));
            // The detail here is each evaluating organisation's raw total for the target, without
            // any weighting.
            scoreResult.setDetailScore(calcOrgScore(finOrgId, countryId));
            scores.add(scoreResult);
        }
        logger.info("【评价报告】计算组织评价明细详情：" + JSONArray.toJSONString(scores));
        return scores;
    }

    private Long getFinOrgId(DynamicObject target) {
        if (isSpecify) {
            return target.getDynamicObject("fbasedataid").getLong("id");
        }
        return target.getDynamicObject("finorg").getLong("id");
    }

    /**
     * 计算组织 加减分评价得分详情
     *
     * @return
     */
    public List<EvalExtraAddOrSubModel> calcExtraAddOrSubScores(String extraType) {
        List<EvalExtraAddOrSubModel> scores = new ArrayList<>(10);
        List<EvalItemScoreModel> allTargetScores = new ArrayList<>(finOrgCountryKeys.size() * tasks.length);
        for (String finOrgCountryKey : finOrgCountryKeys) {
            String[] keys = finOrgCountryKey.split(SEPERATOR_STR);
            Long finOrgId = Long.valueOf(keys[0]);
            Long countryId = 0L;
            if (evalByCountry) {
                countryId = Long.valueOf(keys[1]);
            }
            // Passing true attaches the target's overall score to every item row; this calls
            // calcEvalScore and so also fills the total score cache.
            List<EvalItemScoreModel> orgItemScores = getAllTaskDetailScore(finOrgId, countryId, true);
            allTargetScores.addAll(orgItemScores);
        }
        // 按 机构、国家、评价组织 分组
        Map<String, List<EvalItemScoreModel>> mapGroupByFinOrgIdAndOrg = allTargetScores
                .stream()
                .filter(o -> o.getExtraAddOrSub().equals(extraType))
                .collect(Collectors.groupingBy(v -> v.getFinOrgId() + "-" + v.getCountryId() + "-" + v.getOrgId()));

        for (Map.Entry<String, List<EvalItemScoreModel>> entry : mapGroupByFinOrgIdAndOrg.entrySet()) {
            EvalExtraAddOrSubModel model = new EvalExtraAddOrSubModel();
            String[] splitKeys = StringUtils.split(entry.getKey(), "-");
            String finOrgId = splitKeys[0];
            String countryId = splitKeys[1];
            String orgId = splitKeys[2];
            model.setFinOrgId(Long.valueOf(finOrgId));
            model.setCountryId(Long.valueOf(countryId));
            model.setOrgId(Long.valueOf(orgId));

            List<EvalItemScoreModel> scoreList = entry.getValue();
            // A group from groupingBy always has at least one row, so get(0) is always valid; the
            // total, evaluator, organisation score and info text are taken from that first row.
            EvalItemScoreModel firstScore = scoreList.get(0);
            model.setTotalScore(firstScore.getTotalScore());
            model.setEvaluatorId(firstScore.getEvaluatorId());
            model.setOrgScore(firstScore.getOrgScore());
            // Any extraType other than "extraadd" takes the minus info.
            model.setAddOrSubnfo("extraadd".equals(extraType) ? firstScore.getPlusInfo() : firstScore.getMinusInfo());

            // Sums the item scores of the group; for example, rows scoring 2 and 3 give 5.
            BigDecimal addScore = scoreList.stream().map(EvalItemScoreModel::getScore).reduce(BigDecimal.ZERO, BigDecimal::add);

            // 加减分得分为0 的不返回
            if (EmptyUtil.isEmpty(addScore)) {
                continue;
            }
            model.setScore(addScore);
            scores.add(model);
        }
        // Sorts by target organisation, then country, then evaluating organisation, because the
        // grouping map has no defined order.
        scores.sort(new Comparator<EvalExtraAddOrSubModel>() {
            @Override
            public int compare(EvalExtraAddOrSubModel o1, EvalExtraAddOrSubModel o2) {
                int comp = o1.getFinOrgId().compareTo(o2.getFinOrgId());
                if (comp != 0) {
                    return comp;
                }
                int countryComp = o1.getCountryId().compareTo(o2.getCountryId());
                if (countryComp != 0) {
                    return countryComp;
                }
                return o1.getOrgId().compareTo(o2.getOrgId());
            }
        });
        logger.info("【评价报告】计算组织加减分得分详情：" + JSONArray.toJSONString(scores));
        return scores;
    }

    private BigDecimal calcEvalScore(Long finOrgId, Long countryId) {
        String cacheKey = finOrgId + SEPERATOR_STR + countryId;
        BigDecimal evalScore = evalScoreCache.get(cacheKey);
        // A cached total is returned at once, so repeated calls for the same key skip loading the
        // task scores again.
        if (EmptyUtil.isNoEmpty(evalScore)) {
            return evalScore;
        }

        // The map is keyed by evaluating organisation id; the weighting rule chosen on the
        // schedule decides how these per-organisation totals are combined.
        Map<Long, BigDecimal> allTaskScore = getAllTaskScore(finOrgId, countryId);
        switch (orgWeightEnum) {
            case AVERAGE:
                evalScore = getAverageScore(allTaskScore);
                break;
            case ORG:
                evalScore = getOrgWeightScore(allTaskScore);
                break;
            default:
                break;
        }
        evalScoreCache.put(cacheKey, evalScore);
        return evalScore;
    }

    private Map<Long, BigDecimal> calcDetailScore(Long finOrgId, Long countryId) {
        String cacheKey = finOrgId + SEPERATOR_STR + countryId;
        Map<Long, BigDecimal> evalDetailScore = evalDetailScoreCache.get(cacheKey);
        // A cached map already includes the zero entries added by fillNoEvaItem on the first call.
        if (EmptyUtil.isNoEmpty(evalDetailScore)) {
            return evalDetailScore;
        }

        // Passing false leaves the total score on each item row at zero, since only the add or
        // subtract report needs it.
        List<EvalItemScoreModel> orgItemScores = getAllTaskDetailScore(finOrgId, countryId, false);
        switch (orgWeightEnum) {
            case AVERAGE:
                evalDetailScore = getAverageDetailScore(orgItemScores);
                break;
            case ORG:
                evalDetailScore = getOrgWeightDetailScore(orgItemScores);
                break;
            default:
                break;
        }
        // The map is cached before fillNoEvaItem runs, but because the same map object is filled
        // afterwards, the cached copy also holds zeros for items no task scored.
        evalDetailScoreCache.put(cacheKey, evalDetailScore);
        fillNoEvaItem(evalDetailScore);
        return evalDetailScore;
    }

    private Map<Long, BigDecimal> calcOrgScore(Long finOrgId, Long countryId) {
        // Keyed by evaluating organisation; if two tasks share an organisation, the later task's
        // value replaces the earlier one.
        Map<Long, BigDecimal> result = new HashMap<>(tasks.length * 2);
        for (DynamicObject task : tasks) {
            Long evalOrgId = task.getDynamicObject("org").getLong("id");
            DynamicObject finOrgScoreInfo = getScoreInfo(task, finOrgId, countryId);
            // A target that a task did not score counts as zero for that organisation rather than
            // being left out.
            BigDecimal evalScore = Constants.ZERO;
            if (EmptyUtil.isNoEmpty(finOrgScoreInfo)) {
                evalScore = finOrgScoreInfo.getBigDecimal("totalscore");
            }
            result.put(evalOrgId, evalScore);
        }
        return result;
    }

    /**
     * Adds the totals and divides by their count to two places; for example, 80 and 85 give 165 /
     * 2 = 82.50. An empty map makes the division throw ArithmeticException.
     */
    private BigDecimal getAverageScore(Map<Long, BigDecimal> allTaskScore) {
        return allTaskScore
                .values()
                .stream()
                .reduce(BigDecimal.ZERO, BigDecimal::add)
                .divide(BigDecimal.valueOf(allTaskScore.size()), 2, RoundingMode.HALF_UP);
    }

    private Map<Long, BigDecimal> getAverageDetailScore(List<EvalItemScoreModel> orgItemScores) {
        // Rows are grouped by item id, so every group holds the scores one item received across
        // tasks.
        Map<Long, List<EvalItemScoreModel>> itemScoresByItemId = orgItemScores.stream()
                .collect(Collectors.groupingBy(EvalItemScoreModel::getItemId));

        Map<Long, BigDecimal> result = new HashMap<>(itemScoresByItemId.size() * 2);
        itemScoresByItemId.forEach((itemId, itemScoreList) -> {
            // Averages in double and then rounds to two places; for example, 80 and 85.5 give
            // 82.75.
            OptionalDouble averageOpt = itemScoreList.stream().mapToDouble(scoreModel -> scoreModel.getScore().doubleValue()).average();
            // Each group has at least one row, so the average is always present.
            averageOpt.ifPresent(average -> result.put(itemId, BigDecimal.valueOf(average).setScale(2, RoundingMode.HALF_UP)));
        });
        return result;
    }

    private BigDecimal getOrgWeightScore(Map<Long, BigDecimal> allTaskScore) {
        BigDecimal orgWeightScore = BigDecimal.ZERO;
        // The schedule's entries give each evaluating organisation a weight as a percentage.
        DynamicObjectCollection orgWeightEntrys = schedule.getDynamicObjectCollection("entryentity");
        for (Map.Entry<Long, BigDecimal> entry : allTaskScore.entrySet()) {
            // Turns the percentage into a fraction to four places; for example, score 90 with
            // weight 60 adds 90 × 0.6000 = 54.0000. The sum is not rounded afterwards.
            BigDecimal weight = getOrgWeight(entry.getKey(), orgWeightEntrys).divide(Constants.ONE_HUNDRED, 4, RoundingMode.HALF_UP);
            BigDecimal orgScore = entry.getValue();
            orgWeightScore = orgWeightScore.add(orgScore.multiply(weight));
        }
        return orgWeightScore;
    }

    private Map<Long, BigDecimal> getOrgWeightDetailScore(List<EvalItemScoreModel> orgItemScores) {
        Map<Long, List<EvalItemScoreModel>> itemScoresByItemId = orgItemScores.stream()
                .collect(Collectors.groupingBy(EvalItemScoreModel::getItemId));

        Map<Long, BigDecimal> result = new HashMap<>(itemScoresByItemId.size() * 2);
        // lambda 表达式 不支持 reference non-final variable
        itemScoresByItemId.forEach((itemId, itemScoreList) -> {
            BigDecimal orgWeightScore = BigDecimal.ZERO;

            // 如果项目的评价权重和小于1 即零到一，表明此评价项目的部分权重对应的评价实体未评价
            // 此时需按比例重新分配权重，使此评价项目的权重和为1
            double weightSum = itemScoreList.stream().mapToDouble(scoreModel -> scoreModel.getWeight().doubleValue()).sum();
            // Example: weights 0.3, 0 (unevaluated) and 0.4 sum to 0.7, so the non-zero ones
            // become 0.3 / 0.7 = 0.4286 and 0.4 / 0.7 = 0.5714. A sum of 0 or at least 1 is left
            // unchanged.
            if (weightSum > 0.0 && weightSum < 1.0) {
                itemScoreList.forEach(scoreModel -> {
                    BigDecimal scoreModelWeight = scoreModel.getWeight();
                    // 权重为零的不进入后续权重计算中
                    if (scoreModelWeight.compareTo(BigDecimal.ZERO) != 0) {
                        scoreModelWeight = scoreModelWeight.divide(BigDecimal.valueOf(weightSum), 4, RoundingMode.HALF_UP);
                        // The weight is changed on the model itself, so the weights logged below
                        // are the rescaled ones.
                        scoreModel.setWeight(scoreModelWeight);
                    }
                });
            }
            for (EvalItemScoreModel itemScore : itemScoreList) {
                // Rounding to two places happens after each addition, not once at the end.
                orgWeightScore = orgWeightScore.add(itemScore.getScore().multiply(itemScore.getWeight())).setScale(2, RoundingMode.HALF_UP);
            }
            result.put(itemId, orgWeightScore);
            logger.info("getOrgWeightDetailScore itemNumber: " + itemId + " orgWeightScore: " + orgWeightScore
                    + " weightInfo: " + itemScoreList.stream().map(scoreModel -> scoreModel.getWeight().toString()).collect(Collectors.joining(";")));
        });
        return result;
    }

    /**
     * 获取所有任务台账中该机构的整体得分
     *
     * @param finOrgId
     * @return
     */
    private Map<Long, BigDecimal> getAllTaskScore(Long finOrgId, Long countryId) {
        // Keyed by evaluating organisation id; tasks that did not score this target add no entry.
        Map<Long, BigDecimal> allTaskScore = new HashMap<>(tasks.length * 2);
        for (DynamicObject task : tasks) {
            DynamicObject finOrgScoreInfo = getScoreInfo(task, finOrgId, countryId);
            if (EmptyUtil.isEmpty(finOrgScoreInfo)) {
                continue;
            }

            String cacheKey = finOrgId + SEPERATOR_STR + countryId;
            // Item details exist here only if calcDetailScore already ran for this key on this
            // instance.
            Map<Long, BigDecimal> evalDetailScore = evalDetailScoreCache.get(cacheKey);
            DynamicObjectCollection evalItemEntry = evalProposal.getDynamicObjectCollection("entryentity");
            BigDecimal evalScore;
            // 存在未评价项时，按评价方案中各评价项目的权重由各项得分重新计算总分
            if (EmptyUtil.isNoEmpty(evalDetailScore) && noEvaItemKeys.contains(cacheKey)) {
                evalScore = BigDecimal.ZERO;
                for (DynamicObject item : evalItemEntry) {
                    boolean isDeduct = item.getDynamicObject("item").getBoolean("isdeduct");
                    BigDecimal sign = isDeduct ? BigDecimal.valueOf(-1L) : BigDecimal.ONE;
                    BigDecimal itemVal = evalDetailScore.get(item.getDynamicObject("item").getLong("id"));
                    // Proposal weights are percentages and deduction items count negatively; for
                    // example, item A with weight 60 scoring 80 and deduction item B with weight
                    // 40 scoring 10 give (4800 − 400) / 100 = 44.00.
                    evalScore = evalScore.add(sign.multiply(itemVal == null ? BigDecimal.ZERO : itemVal).multiply(item.getBigDecimal("weight")));
                }
                evalScore = evalScore.divide(Constants.ONE_HUNDRED, 2, RoundingMode.HALF_UP);
            } else {
                // Without cached details or unevaluated items, the task's stored total is used
                // unchanged.
                evalScore = finOrgScoreInfo.getBigDecimal("totalscore");
            }
            allTaskScore.put(task.getDynamicObject("org").getLong("id"), evalScore);
        }
        return allTaskScore;
    }

    /**
     * 获取所有任务台账中该机构的各项评价的得分明细
     *
     * @param finOrgId
     * @param countryId
     * @param isExtra   是否是加减分统计得分
     * @return
     */
    private List<EvalItemScoreModel> getAllTaskDetailScore(Long finOrgId, Long countryId, boolean isExtra) {
        DynamicObjectCollection evalItemEntry = evalProposal.getDynamicObjectCollection("entryentity");

        // 加减分统计时需带出机构的评价总分
        BigDecimal totalScore = BigDecimal.ZERO;
        if (isExtra) {
            // Also fills the total score cache for this key as a side effect.
            totalScore = calcEvalScore(finOrgId, countryId);
        }

        // 提前获取评分权重
        DynamicObjectCollection orgWeightEntrys = schedule.getDynamicObjectCollection("entryentity");

        List<EvalItemScoreModel> itemScores = new ArrayList<>(evalItemEntry.size() * tasks.length);

        for (DynamicObject task : tasks) {
            DynamicObject finOrgScoreInfo = getScoreInfo(task, finOrgId, countryId);
            if (EmptyUtil.isEmpty(finOrgScoreInfo)) {
                continue;
            }

            BigDecimal orgScore = finOrgScoreInfo.getBigDecimal("totalscore");
            String detailScore = finOrgScoreInfo.getString("detailscore_tag");
            // Tokens are positional and match the proposal's item entries by index, so the tag
            // must have at least as many tokens as the proposal has items.
            String[] splitScore = detailScore.split(",");

            Long orgId = task.getDynamicObject("org").getLong("id");

            // Each row's weight is 1 under averaging, or the evaluating organisation's percentage
            // as a four-place fraction under organisation weighting.
            BigDecimal weight = Constants.ONE;
            if (orgWeightEnum == EvalOrgWeightEnum.ORG) {
                weight = getOrgWeight(orgId, orgWeightEntrys).divide(Constants.ONE_HUNDRED, 4, RoundingMode.HALF_UP);
            }
            for (int i = 0; i < evalItemEntry.size(); i++) {
                DynamicObject evalItem = evalItemEntry.get(i).getDynamicObject("item");
                Long id = evalItem.getLong("id");
                // 未评价项：平均分依据时跳过，防止影响项目平均得分；组织权重依据时以 0 分、0 权重计入
                boolean isNoEvaWeightItem = false;
                if ("null".equals(splitScore[i])) {
                    // Tracked per target, so only this key's total is later rebuilt from items.
                    noEvaItemKeys.add(finOrgId + SEPERATOR_STR + countryId);
                    if (orgWeightEnum == EvalOrgWeightEnum.AVERAGE) {
                        continue;
                    }
                    isNoEvaWeightItem = true;
                }
                // A "null" token becomes score 0 so the BigDecimal parse succeeds; only the
                // weighted path reaches this line with it.
                BigDecimal score = new BigDecimal("null".equals(splitScore[i]) ? "0" : splitScore[i]);
                EvalItemScoreModel itemScore = new EvalItemScoreModel(id, score, orgId, isNoEvaWeightItem ? Constants.ZERO : weight);

                itemScore.setFinOrgId(finOrgId);
                itemScore.setCountryId(countryId);
                itemScore.setExtraAddOrSub(evalItem.getString("extraaddorsub"));
                itemScore.setDeduct(evalItem.getBoolean("isdeduct"));
                itemScore.setTotalScore(totalScore);
                itemScore.setOrgScore(orgScore);
                // 统计缓存加减分信息
                itemScore.setPlusInfo(finOrgScoreInfo.getString("plusinfo"));
                itemScore.setMinusInfo(finOrgScoreInfo.getString("minusinfo"));
                itemScore.setEvaluatorId(task.getDynamicObject("evaluator").getLong("id"));
                itemScores.add(itemScore);
            }

        }
        return itemScores;
    }


    private List<DynamicObject> getAllEvalTarget() {
        // 全部的被评机构
        if (isSpecify) {
            String evalWay = schedule.getString("evalway");
            DynamicObject finType = schedule.getDynamicObject("fintype");
            DynamicObjectCollection evalTargets;
            if (!BankEvalWayEnum.BRANCH.getValue().equals(evalWay)
                    && FinOrgTypeEnum.BANK.getNumber().equals(finType.getString("number"))) {
                // evalWay不为分行 && 机构类型为银行
                evalTargets = schedule.getDynamicObjectCollection("evaltarget");
            } else {
                evalTargets = schedule.getDynamicObjectCollection("evaltargetfin");
            }
            targetSize = evalTargets.size();
            return evalTargets;
        }
        List<DynamicObject> allTargets = new ArrayList<>(10);
        List<Long> existIds = new ArrayList<>(10);
        for (DynamicObject task : tasks) {
            DynamicObjectCollection entrys = task.getDynamicObjectCollection("entryentity");
            for (DynamicObject targetEntry : entrys) {
                Long finOrgId = targetEntry.getDynamicObject("finorg").getLong("id");
                if (existIds.contains(finOrgId)) {
                    continue;
                }
                existIds.add(finOrgId);
                allTargets.add(targetEntry);
            }
        }
        targetSize = allTargets.size();
        return allTargets;
    }

    private Set<String> getFinOrgCountryKeys() {
        // Duplicate keys from several tasks collapse in the set; an entry with no country, or any
        // entry when the schedule does not evaluate by country, gets the key finOrgId#0.
        Set<String> finOrgCountryKeys = new HashSet<>();
        for (DynamicObject task : tasks) {
            DynamicObjectCollection entrys = task.getDynamicObjectCollection("entryentity");
            for (DynamicObject targetEntry : entrys) {
                Long finOrgId = targetEntry.getDynamicObject("finorg").getLong("id");
                DynamicObject country = targetEntry.getDynamicObject("country");

                String key;
                if (!evalByCountry || EmptyUtil.isEmpty(country)) {
                    key = finOrgId + SEPERATOR_STR + "0";
                } else {
                    key = finOrgId + SEPERATOR_STR + country.getLong("id");
                }
                finOrgCountryKeys.add(key);
            }
        }
        return finOrgCountryKeys;
    }

    private BigDecimal getOrgWeight(Long orgId, DynamicObjectCollection orgWeightEntrys) {
        // Finds the schedule's weight row for the evaluating organisation; if there is none, get()
        // throws NoSuchElementException, so every task's organisation needs a weight row.
        DynamicObject orgWeight = orgWeightEntrys
                .stream()
                .filter(o -> o.getDynamicObject("evaluateorg").getLong("id") == orgId)
                .findFirst()
                .get();
        return orgWeight.getBigDecimal("evaluateorgwgt");
    }

    /**
     * 获取 评价台账表中的指定机构评价信息
     *
     * @param task     评价台账实体
     * @param finOrgId
     * @param countryId
     * @return 组织评价信息
     */
    private DynamicObject getScoreInfo(DynamicObject task, Long finOrgId, Long countryId) {
        DynamicObjectCollection entrys = task.getDynamicObjectCollection("entryentity");
        // When the country id counts as non-empty, both organisation and country must match;
        // otherwise the first entry for the organisation is taken regardless of country. A task
        // with no match yields null.
        if (EmptyUtil.isNoEmpty(countryId)) {
            return entrys
                    .stream()
                    .filter(o -> o.getDynamicObject("finorg").getLong("id") == finOrgId)
                    .filter(v -> (v.getDynamicObject("country").getLong("id") == countryId))
                    .findFirst()
                    .orElse(null);
        }
        return entrys
                .stream()
                .filter(o -> o.getDynamicObject("finorg").getLong("id") == finOrgId)
                .findFirst()
                .orElse(null);
    }

    /**
     * 评价方案中没有得分的评价项目，默认得分为 0 分
     *
     * @param evalDetailScore
     */
    private void fillNoEvaItem(Map<Long, BigDecimal> evalDetailScore) {
        // Only adds missing item ids with score 0; existing scores are left as they are, and
        // nothing happens without a proposal.
        if (EmptyUtil.isNoEmpty(evalProposal)) {
            DynamicObjectCollection evalItemEntry = evalProposal.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : evalItemEntry) {
                DynamicObject evalItem = entry.getDynamicObject("item");
                Long itemId = evalItem.getLong("id");
                if (!evalDetailScore.containsKey(itemId)) {
                    evalDetailScore.put(itemId, BigDecimal.ZERO);
                }
            }
        }
    }

}
