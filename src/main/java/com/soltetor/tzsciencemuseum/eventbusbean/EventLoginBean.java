/*
 * Mutable holder for one integer event code: the constructor sets it, and the setter can overwrite
 * it later on the same instance.
 */
package com.soltetor.tzsciencemuseum.eventbusbean;

//使用eventbus发送事件
public class EventLoginBean {
        /**
         * Event code posted through EventBus.
         */
        private int event;

    public EventLoginBean(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }
}
