/*
 * Holds one favourite app, with its package name, its label and two int fields that start at 0 and
 * 99999999, and is serialized as part of the saved favourites list.
 */
package dream.villa.multi.window;

import java.io.Serializable;

public class ApplicationInformation implements Serializable {

    /**
     * Keeping this value fixed lets lists saved earlier still deserialize.
     */
    private static final long serialVersionUID = 1L;
    public String PackageName;
    public String AppLabel;
    public int no_used = 0;
    public int rec_used = 99999999;

    public ApplicationInformation(String pkgNm, String Label) {
        PackageName = pkgNm;
        AppLabel = Label;
    }



}
