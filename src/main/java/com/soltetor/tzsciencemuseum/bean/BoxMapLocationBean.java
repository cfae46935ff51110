/*
 * Reuses BoxMapQuestionBean.PositionBean, so both openTreasure replies share one point type.
 */
package com.soltetor.tzsciencemuseum.bean;

import java.util.List;

/**
 * openTreasure 只带位置时的应答。
 */
public class BoxMapLocationBean {
    private List<BoxMapQuestionBean.PositionBean> position;

    public List<BoxMapQuestionBean.PositionBean> getPosition() {
        return position;
    }
}
