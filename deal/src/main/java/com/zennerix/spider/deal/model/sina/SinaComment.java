/*
 * Wraps one SinaResult; result stays null until setResult runs, and toString embeds the result's
 * own string form.
 */
package com.zennerix.spider.deal.model.sina;

public class SinaComment {

    private SinaResult result;

    public SinaResult getResult() {
        return result;
    }

    public void setResult(SinaResult result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "SinaComment{" +
                "result=" + result +
                '}';
    }
}
