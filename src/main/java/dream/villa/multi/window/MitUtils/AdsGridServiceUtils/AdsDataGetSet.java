package dream.villa.multi.window.MitUtils.AdsGridServiceUtils;

/**
 * One promoted app from the ads server.
 */
public class AdsDataGetSet {

    private String app_name;
    private String package_name;

    public AdsDataGetSet(String app_name, String package_name) {
        this.app_name = app_name;
        this.package_name = package_name;
    }

    public String getPackage_name() {
        return package_name;
    }

    /**
     * The grid cells show this text.
     */
    @Override
    public String toString() {
        return app_name;
    }
}
