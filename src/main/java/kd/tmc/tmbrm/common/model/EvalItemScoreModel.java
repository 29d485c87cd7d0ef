/*
 * One evaluation item's score given by one evaluating organisation to one evaluated organisation
 * (and country), with the weight it counts with and the task row's totals and info texts.
 */
package kd.tmc.tmbrm.common.model;

import java.math.BigDecimal;

public class EvalItemScoreModel {

    private final Long itemId;
    private final BigDecimal score;
    private final Long orgId;
    private BigDecimal weight;
    private Long finOrgId;
    private Long countryId;
    private String extraAddOrSub;
    private boolean deduct;
    private BigDecimal totalScore;
    private BigDecimal orgScore;
    private String plusInfo;
    private String minusInfo;
    private Long evaluatorId;

    /**
     * @param itemId the evaluation item's id
     * @param score  the item's score
     * @param orgId  the evaluating organisation's id
     * @param weight the weight the score counts with
     */
    public EvalItemScoreModel(Long itemId, BigDecimal score, Long orgId, BigDecimal weight) {
        this.itemId = itemId;
        this.score = score;
        this.orgId = orgId;
        this.weight = weight;
    }

    /** @return the evaluation item's id */
    public Long getItemId() {
        return itemId;
    }

    /** @return the item's score */
    public BigDecimal getScore() {
        return score;
    }

    /** @return the evaluating organisation's id */
    public Long getOrgId() {
        return orgId;
    }

    /** @return the weight the score counts with */
    public BigDecimal getWeight() {
        return weight;
    }

    public void setWeight(BigDecimal weight) {
        this.weight = weight;
    }

    /** @return the evaluated organisation's id */
    public Long getFinOrgId() {
        return finOrgId;
    }

    public void setFinOrgId(Long finOrgId) {
        this.finOrgId = finOrgId;
    }

    /** @return the country's id, 0 when not evaluated by country */
    public Long getCountryId() {
        return countryId;
    }

    public void setCountryId(Long countryId) {
        this.countryId = countryId;
    }

    /** @return the item's extra add or subtract type */
    public String getExtraAddOrSub() {
        return extraAddOrSub;
    }

    public void setExtraAddOrSub(String extraAddOrSub) {
        this.extraAddOrSub = extraAddOrSub;
    }

    public void setDeduct(boolean deduct) {
        this.deduct = deduct;
    }

    /** @return the evaluated organisation's total score */
    public BigDecimal getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(BigDecimal totalScore) {
        this.totalScore = totalScore;
    }

    /** @return the evaluating organisation's stored total for the evaluated organisation */
    public BigDecimal getOrgScore() {
        return orgScore;
    }

    public void setOrgScore(BigDecimal orgScore) {
        this.orgScore = orgScore;
    }

    /** @return the task row's plus info */
    public String getPlusInfo() {
        return plusInfo;
    }

    public void setPlusInfo(String plusInfo) {
        this.plusInfo = plusInfo;
    }

    /** @return the task row's minus info */
    public String getMinusInfo() {
        return minusInfo;
    }

    public void setMinusInfo(String minusInfo) {
        this.minusInfo = minusInfo;
    }

    /** @return the evaluator's id */
    public Long getEvaluatorId() {
        return evaluatorId;
    }

    public void setEvaluatorId(Long evaluatorId) {
        this.evaluatorId = evaluatorId;
    }
}
