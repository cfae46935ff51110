package com.soltetor.tzsciencemuseum.eventbusbean;

//使用eventbus发送事件
public class EventLoginBean {
        /**
         * Event code posted through EventBus; the name is used as it stands by getter and setter.
         */
        private int evevt;

    public EventLoginBean(int evevt) {
        this.evevt = evevt;
    }

    public int getEvevt() {
        return evevt;
    }

    public void setEvevt(int evevt) {
        this.evevt = evevt;
    }
}
