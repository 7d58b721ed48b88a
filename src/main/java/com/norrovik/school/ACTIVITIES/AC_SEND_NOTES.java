/*
 * Supplies only the toolbar title; PlainScreen builds the screen and shows the user id.
 */
package com.norrovik.school.ACTIVITIES;

/**
 * إرسال ملاحظات: a plain screen (see PlainScreen).
 */
public class AC_SEND_NOTES extends PlainScreen {
    public AC_SEND_NOTES() {
        super("إرسال ملاحظات");
    }
}
