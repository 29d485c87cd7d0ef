/*
 * One evaluating organisation's extra add or subtract score for one evaluated organisation (and
 * country), with the totals and the info text it comes with.
 */
package kd.tmc.tmbrm.common.model;

import java.math.BigDecimal;

public class EvalExtraAddOrSubModel {

    private Long finOrgId;
    private Long countryId;
    private Long orgId;
    private Long evaluatorId;
    private BigDecimal totalScore;
    private BigDecimal orgScore;
    private BigDecimal score;
    private String addOrSubInfo;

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

    /** @return the evaluating organisation's id */
    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    /** @return the evaluator's id */
    public Long getEvaluatorId() {
        return evaluatorId;
    }

    public void setEvaluatorId(Long evaluatorId) {
        this.evaluatorId = evaluatorId;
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

    /** @return the sum of the extra add or subtract items' scores */
    public BigDecimal getScore() {
        return score;
    }

    public void setScore(BigDecimal score) {
        this.score = score;
    }

    /** @return the task row's plus or minus info */
    public String getAddOrSubnfo() {
        return addOrSubInfo;
    }

    public void setAddOrSubnfo(String addOrSubInfo) {
        this.addOrSubInfo = addOrSubInfo;
    }
}
