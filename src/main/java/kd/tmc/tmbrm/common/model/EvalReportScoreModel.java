/*
 * One evaluated organisation's (and country's) result in an evaluation report: its total score
 * and a map of detail scores, keyed by evaluation item or by evaluating organisation.
 */
package kd.tmc.tmbrm.common.model;

import java.math.BigDecimal;
import java.util.Map;

public class EvalReportScoreModel {

    private Long finOrgId;
    private Long countryId;
    private BigDecimal evalScore;
    private Map<Long, BigDecimal> detailScore;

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

    /** @return the total score */
    public BigDecimal getEvalScore() {
        return evalScore;
    }

    public void setEvalScore(BigDecimal evalScore) {
        this.evalScore = evalScore;
    }

    /** @return the detail scores by evaluation item id or evaluating organisation id */
    public Map<Long, BigDecimal> getDetailScore() {
        return detailScore;
    }

    public void setDetailScore(Map<Long, BigDecimal> detailScore) {
        this.detailScore = detailScore;
    }
}
