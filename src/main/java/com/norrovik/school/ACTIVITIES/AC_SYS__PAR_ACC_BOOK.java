/*
 * Supplies only the title; the rest of the screen comes from PlainScreen.
 */
package com.norrovik.school.ACTIVITIES;

/**
 * كشف الحساب: a plain screen (see PlainScreen).
 */
public class AC_SYS__PAR_ACC_BOOK extends PlainScreen {
    public AC_SYS__PAR_ACC_BOOK() {
        super("كشف الحساب");
    }
}
