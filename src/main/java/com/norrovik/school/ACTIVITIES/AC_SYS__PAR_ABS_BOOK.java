/*
 * Supplies only the title; PlainScreen provides the layout and the user id line.
 */
package com.norrovik.school.ACTIVITIES;

/**
 * دفتر الغياب: a plain screen (see PlainScreen).
 */
public class AC_SYS__PAR_ABS_BOOK extends PlainScreen {
    public AC_SYS__PAR_ABS_BOOK() {
        super("دفتر الغياب");
    }
}
