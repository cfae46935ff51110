/*
 * Carries one int code through EventBus; the code is fixed at construction and only read
 * afterwards.
 */
package com.soltetor.tzsciencemuseum.eventbusbean;

/**
 * EventBus 事件：1 表示分享列表需要重新加载。
 */
public class EventBusBean {
    private int event;

    public EventBusBean(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
