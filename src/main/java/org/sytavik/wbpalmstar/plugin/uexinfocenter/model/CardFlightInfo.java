/*
 * Holds one flight's details as strings: flight number, status, departure and arrival places, and
 * planned, actual and predicted times at each end. Each setter and getter only stores or returns
 * its own field, with no parsing or checks. Times therefore keep whatever format the caller
 * supplied, and any value never set reads as null.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter.model;

public class CardFlightInfo {

    private String mFlightNo; // 航班号
    /**
     * Status here is free text, unlike the int status that Card holds.
     */
    private String mStatus; // 航班状态
    private String mStart; // 起飞地
    private String mArrive; // 到达地
    private String mPlanStart; // 计划起飞时间
    private String mPlanArrive; // 计划到达时间
    private String mActualStart; // 实际起飞时间
    private String mActualArrive; // 实际到达时间
    private String mPredictStart; // 预计起飞时间
    private String mPredictArrive; // 预计到达时间

    public void setFlightNo(String flightNo) {
        mFlightNo = flightNo;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public void setStart(String start) {
        mStart = start;
    }

    public void setArrive(String arrive) {
        mArrive = arrive;
    }

    public void setPlanStart(String planStart) {
        mPlanStart = planStart;
    }

    public void setPlanArrive(String planArrive) {
        mPlanArrive = planArrive;
    }

    public void setActualStart(String actualStart) {
        mActualStart = actualStart;
    }

    public void setActualArrive(String actualArrive) {
        mActualArrive = actualArrive;
    }

    public void setPredictStart(String predictStart) {
        mPredictStart = predictStart;
    }

    public void setPredictArrive(String predictArrive) {
        mPredictArrive = predictArrive;
    }

    public String getFlightNo() {
        return mFlightNo;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getStart() {
        return mStart;
    }

    public String getArrive() {
        return mArrive;
    }

    public String getPlanStart() {
        return mPlanStart;
    }

    public String getPlanArrive() {
        return mPlanArrive;
    }

    public String getActualStart() {
        return mActualStart;
    }

    public String getActualArrive() {
        return mActualArrive;
    }

    public String getPredictStart() {
        return mPredictStart;
    }

    public String getPredictArrive() {
        return mPredictArrive;
    }
}
