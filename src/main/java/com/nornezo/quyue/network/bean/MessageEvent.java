package com.nornezo.quyue.network.bean;

/**
 * The EventBus event a screen posts: isChange (1 = something changed), index (which lists it
 * concerns: 10002 news, 10003 activities and questions, 10004 follow, 10005 no share URL yet, so
 * MainActivity loads it again), pos (the row) and fav (the new state). Callers read both the fields
 * and the getters.
 */
public class MessageEvent {

    public int isChange;
    public int index;
    public int pos;
    public int fav;

    public MessageEvent(int isChange, int index, int pos, int fav) {
        this.isChange = isChange;
        this.index = index;
        this.pos = pos;
        this.fav = fav;
    }

    public int isChange() {
        return isChange;
    }

    public int getIndex() {
        return index;
    }

    public int getPos() {
        return pos;
    }

    public int getFav() {
        return fav;
    }
}
