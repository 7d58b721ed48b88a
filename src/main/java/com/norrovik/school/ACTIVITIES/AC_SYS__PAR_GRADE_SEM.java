/*
 * Supplies only its title; the layout and user id text come from PlainScreen.
 */
package com.norrovik.school.ACTIVITIES;

/**
 * الدرجات الفصلية: a plain screen (see PlainScreen).
 */
public class AC_SYS__PAR_GRADE_SEM extends PlainScreen {
    public AC_SYS__PAR_GRADE_SEM() {
        super("الدرجات الفصلية");
    }
}
