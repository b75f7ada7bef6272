/*
 * Carries an integer result code fixed at construction plus an optional Bundle of extras, which
 * stays null until setExtras is called.
 */
package com.ixrebex.xvideoplayer.event;

import android.os.Bundle;

public class ResultData {
    private int code = 0;
    private Bundle extras;

    public ResultData(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }
}
