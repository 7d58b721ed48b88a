/*
 * Plain value holder whose public, mutable fields are filled once by the constructor and then read
 * directly by whatever shows the program.
 */
package models;

/**
 * One school program; resId is the drawable shown in the list and on the detail page.
 */
public class ProgramItem {
    public int id;
    public int resId;
    public String title;
    public String subTitle;
    /**
     * The six t-fields are stored exactly as given, null included; nothing here checks or trims
     * them.
     */
    public String t11;
    public String t12;
    public String t21;
    public String t22;
    public String t31;
    public String t32;

    public ProgramItem(int id, int resId, String title, String subTitle, String t11, String t12,
                       String t21, String t22, String t31, String t32) {
        this.id = id;
        this.resId = resId;
        this.title = title;
        this.subTitle = subTitle;
        this.t11 = t11;
        this.t12 = t12;
        this.t21 = t21;
        this.t22 = t22;
        this.t31 = t31;
        this.t32 = t32;
    }
}
