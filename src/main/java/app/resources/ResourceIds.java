/*
 * Holds one integer resource identifier constant, named captcha.
 */
package app.resources;

public final class ResourceIds {
    public static final int captcha = 2131034121;
}
