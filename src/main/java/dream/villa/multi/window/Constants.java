/*
 * Holds two store link prefixes; the rate link ends ready for an app id.
 */
package dream.villa.multi.window;

public class Constants {

public static String RATE_APP_LINK = "https://play.google.com/store/apps/details?id=";
public static String MORE_APP_LINK = "https://play.google.com/store/apps/developer?id=Sample+Studio";

}
