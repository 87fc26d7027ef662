/*
 * Plain mutable holder for one row of the purchase historical unit price report. It carries a
 * material id, an entry id and the id before that entry, a comparison label, and two BigDecimal
 * prices (current period and historical). It has no logic: each getter returns what its setter
 * last stored, with the long fields at 0 and the others at null until set.
 */
package kd.scmc.pmp.report.pojo;

import java.math.BigDecimal;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 采购历史单价表model类
 */
@SdkDeprecated
public class PurHistoricalPriceInfo {
    /**
     * 物料
     */
    private long material;
    /**
     * 分录
     */
    private long entryId;
    /**
     * 分录之前的id
     */
    private long id;
    /**
     * 比较
     */
    private String compare;
    /**
     * 当期单价
     */
    private BigDecimal curHistoryPrice;
    /**
     * 历史单价
     */
    private BigDecimal historyPrice;

    public long getMaterial() {
        return this.material;
    }

    public void setMaterial(long material) {
        this.material = material;
    }

    public long getEntryId() {
        return this.entryId;
    }

    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The compare value is kept exactly as set; nothing here derives it from the two prices or
     * checks it against them.
     */
    public String getCompare() {
        return this.compare;
    }

    public void setCompare(String compare) {
        this.compare = compare;
    }

    public BigDecimal getCurHistoryPrice() {
        return this.curHistoryPrice;
    }

    public void setCurHistoryPrice(BigDecimal curHistoryPrice) {
        this.curHistoryPrice = curHistoryPrice;
    }

    public BigDecimal getHistoryPrice() {
        return this.historyPrice;
    }

    public void setHistoryPrice(BigDecimal historyPrice) {
        this.historyPrice = historyPrice;
    }


}
